package nz.co.dalvivan.mytvstation;

/*
 * Encapsulates information about a file or directory on the media host.
 */
public class BrowseItem {
	public String Path;
	public String Name;
	/**
	 * Must be set before display, because the adapter unboxes it and a null value throws.
	 */
	public Boolean IsFolder;

}
