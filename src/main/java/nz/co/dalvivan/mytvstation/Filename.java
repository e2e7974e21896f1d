/*
 * Keeps a media path as the server gives it and derives its folder by cutting at the last path
 * separator, so "A\B\c.avi" gives "A\B" and "c.avi" gives "".
 */
package nz.co.dalvivan.mytvstation;

/*
 * A media file's path on the media host, split at its path separator.
 */
public class Filename {
	private String fullPath;
	private char pathSeparator;

	public Filename(String fullPath, char pathSeparator, char extensionSeparator)
	{
		this.fullPath = fullPath;
		this.pathSeparator = pathSeparator;
	}

	/**
	 * The folder part. For example, "Movies\a.avi" gives "Movies"; "" when there is no folder.
	 */
	public String path()
	{
		// lastIndexOf gives -1 when no separator occurs, which selects the empty folder.
		int sep = fullPath.lastIndexOf(pathSeparator);
		return sep < 0 ? "" : fullPath.substring(0, sep);
	}

	public String fullpath()
	{
		return fullPath;
	}
}
