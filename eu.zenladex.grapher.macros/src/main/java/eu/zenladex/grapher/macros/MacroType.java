/*
 * Describes a kind of macro file by its file extension, its display description and its icon. The
 * constructor stores the extension with a leading dot, and getFileNameWithoutExtension strips that
 * suffix from names. Equality and hashing use only the extension, so two types with the same
 * extension but different descriptions count as the same type.
 */
package eu.zenladex.grapher.macros;

import com.google.common.base.Preconditions;

import eu.zenladex.gui.utils.ImageProvider;
import eu.zenladex.utils.FileUtils;

public final class MacroType {

	private final String fileExtension;
	private final String description;
	private final ImageProvider imageProvider;

	/**
	 * Constructs a new macro type.
	 * 
	 * @param fileExtension
	 *            The file extension, with or without the dot
	 * @param description
	 *            The name for display in SWT, without file extension
	 * @param imageProvider
	 *            The image provider
	 */
	public MacroType(final String fileExtension, final String description, final ImageProvider imageProvider) {
		// escapeFileExtension adds a dot in front, so the stored extension always starts with one
		// whatever form the caller passes.
		this.fileExtension = escapeFileExtension(Preconditions.checkNotNull(fileExtension));
		this.description = Preconditions.checkNotNull(description);
		this.imageProvider = Preconditions.checkNotNull(imageProvider);
	}

	public String getFileExtension() {
		return fileExtension;
	}

	public String getDescription() {
		return description;
	}

	public ImageProvider getImageProvider() {
		return imageProvider;
	}

	/**
	 * Strips the extension only when the name ends with it, so with ".py" the name "run.py" gives
	 * "run" and "run" stays unchanged. The cut happens at the last occurrence, which for a
	 * matching suffix is the suffix itself.
	 */
	public String getFileNameWithoutExtension(final String fileName) {
		String nameWithoutExt = fileName;
		if (nameWithoutExt.endsWith(fileExtension))
			nameWithoutExt = nameWithoutExt.substring(0, nameWithoutExt.lastIndexOf(fileExtension));
		return nameWithoutExt;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Hashes only the extension, the same field that equals compares.
		result = prime * result + ((fileExtension == null) ? 0 : fileExtension.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		MacroType other = (MacroType) obj;
		if (fileExtension == null) {
			if (other.fileExtension != null)
				return false;
		} else if (!fileExtension.equals(other.fileExtension))
			return false;
		return true;
	}

	@Override
	public String toString() {
		return description + " (" + fileExtension + ")"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	/**
	 * Puts a dot in front of whatever FileUtils.getExtension returns for the argument.
	 */
	public static String escapeFileExtension(final String extension) {
		return "." + FileUtils.getExtension(extension); //$NON-NLS-1$
	}
}
