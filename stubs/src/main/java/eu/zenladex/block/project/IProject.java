// Stand-in for the ZenlaDex platform's project (platform not served): a directory and the blocks the host registers.
package eu.zenladex.block.project;

import eu.zenladex.block.BlockNotFoundException;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public interface IProject {
  boolean hasBlock(Class<?> blockClass);

  <T> T getBlock(Class<T> blockClass) throws BlockNotFoundException;

  File getProjectDirectory();

  void save(boolean realSave) throws Exception;

  class Impl implements IProject {
    private final File directory;
    private final List<Object> blocks = new CopyOnWriteArrayList<>();

    public Impl(File directory) {
      this.directory = directory;
    }

    public void addBlock(Object block) {
      blocks.add(block);
    }

    @Override
    public boolean hasBlock(Class<?> blockClass) {
      return blocks.stream().anyMatch(blockClass::isInstance);
    }

    @Override
    public <T> T getBlock(Class<T> blockClass) throws BlockNotFoundException {
      return blocks.stream().filter(blockClass::isInstance).map(blockClass::cast).findFirst()
          .orElseThrow(() -> new BlockNotFoundException("No block " + blockClass.getName() + " in the project"));
    }

    @Override
    public File getProjectDirectory() {
      return directory;
    }

    @Override
    public void save(boolean realSave) throws Exception {
      for (Object block : blocks) {
        if (block instanceof IProjectBlock b) {
          b.save(realSave, null, null);
        }
      }
    }
  }
}
