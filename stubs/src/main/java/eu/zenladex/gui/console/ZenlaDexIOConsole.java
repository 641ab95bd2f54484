// Stand-in for the ZenlaDex console over Eclipse's IOConsole (not served). The real IOConsole needs the running workbench
// (ConsolePlugin, PlatformUI), so this is an IConsole of its own: output and error streams append to the console's text,
// text given to appendInput goes to the input stream through a pipe (and is echoed).
package eu.zenladex.gui.console;

import eu.zenladex.gui.utils.ImageProvider;
import eu.zenladex.utils.ErrorReport;
import eu.zenladex.utils.IDisposableChain;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Optional;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.IBasicPropertyConstants;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.IConsoleView;
import org.eclipse.ui.part.IPageBookViewPage;

public class ZenlaDexIOConsole implements IConsole {
  /** Property fired to the IConsole listeners when text is added (the name fires IBasicPropertyConstants.P_TEXT). */
  public static final String P_CONTENT = "content";

  protected final IDisposableChain chain = IDisposableChain.newInstance();
  private final ListenerList<IPropertyChangeListener> listeners = new ListenerList<>();
  private final Optional<? extends ImageProvider> image;
  private final ByteArrayOutputStream content = new ByteArrayOutputStream();
  private final OutputStream output = new ContentStream();
  private final OutputStream error = new ContentStream();
  private final PipedOutputStream input = new PipedOutputStream();
  private final PipedInputStream inputStream;
  private String name;

  public ZenlaDexIOConsole(String name, Optional<? extends ImageProvider> image) {
    this.name = name;
    this.image = image;
    try {
      inputStream = new PipedInputStream(input);
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  public InputStream getInputStream() {
    return inputStream;
  }

  public OutputStream getOutputStream() {
    return output;
  }

  public OutputStream getErrorStream() {
    return error;
  }

  /** Text typed in the console: echoed and given to the input stream. */
  public void appendInput(String text) {
    try {
      output.write(text.getBytes(StandardCharsets.UTF_8));
      input.write(text.getBytes(StandardCharsets.UTF_8));
      input.flush();
    } catch (IOException e) {
      ErrorReport.report(e);
    }
  }

  public String getText() {
    synchronized (content) {
      return content.toString(StandardCharsets.UTF_8);
    }
  }

  /** Ends the input: a reader gets the end of the stream. */
  public void closeStreams() {
    try {
      input.close();
    } catch (IOException e) {
      ErrorReport.report(e);
    }
  }

  /** Called when the console is removed from the console manager. */
  public void destroy() {
    closeStreams();
    chain.dispose();
  }

  @Override
  public String getName() {
    return name;
  }

  protected void setName(String name) {
    String old = this.name;
    this.name = name;
    fire(IBasicPropertyConstants.P_TEXT, old, name);
  }

  @Override
  public ImageDescriptor getImageDescriptor() {
    return image.map(ImageProvider::getImageDescriptor).orElse(null);
  }

  @Override
  public IPageBookViewPage createPage(IConsoleView view) {
    return null;
  }

  @Override
  public void addPropertyChangeListener(IPropertyChangeListener listener) {
    listeners.add(listener);
  }

  @Override
  public void removePropertyChangeListener(IPropertyChangeListener listener) {
    listeners.remove(listener);
  }

  @Override
  public String getType() {
    return null;
  }

  private void fire(String property, Object oldValue, Object newValue) {
    PropertyChangeEvent event = new PropertyChangeEvent(this, property, oldValue, newValue);
    listeners.forEach(l -> l.propertyChange(event));
  }

  private class ContentStream extends OutputStream {
    @Override
    public void write(int b) {
      write(new byte[] {(byte) b}, 0, 1);
    }

    @Override
    public void write(byte[] b, int off, int len) {
      synchronized (content) {
        content.write(b, off, len);
      }
      fire(P_CONTENT, null, null);
    }
  }
}
