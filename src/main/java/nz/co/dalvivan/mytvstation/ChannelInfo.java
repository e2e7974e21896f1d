package nz.co.dalvivan.mytvstation;

/*
 * Encapulates the information about a MTVS broadcast channel.
 */
public class ChannelInfo {
	public String Name;
	public Filename MediaFilename;
	/**
	 * Main matches this text to choose menu items: "No media" and "Media loaded" must match
	 * exactly, while "Broadcasting" and "Paused" only need to start the text.
	 */
	public String MediaStatus;
	public String StreamingUri;
	public double MediaSeekPos;
	public long MediaLength;
	public long MediaTime;
}
