/*
 * Holds the server address, command port, timeouts and channel refresh delay with defaults, and
 * overwrites them from shared preferences, where every value, numbers included, is stored as a
 * string.
 */
package nz.co.dalvivan.mytvstation;

import android.content.SharedPreferences;

public class ApplicationSettings {
	public String HostAddress = "Your_PC_Name";
	public Integer HostPort = 9669;
	
	public Integer ConnectionTimeout = 1000;
	public Integer ReadTimeout = 2000;
	
	public Boolean AutoRefreshChannels = true;
	public Integer ChannelRefreshDelay = 5;		// In seconds
	
	public void LoadFromSharedPreferences(SharedPreferences pref)
	{
		HostAddress = pref.getString("edtServerAddress", HostAddress).trim();
		HostPort = Integer.valueOf(pref.getString("edtServerPort", HostPort.toString()).trim());

		ConnectionTimeout = Integer.valueOf(pref.getString("edtConnectionTimeout", ConnectionTimeout.toString()).trim());
		ReadTimeout = Integer.valueOf(pref.getString("edtReadTimeout", ReadTimeout.toString()).trim());

		// Integer.valueOf throws NumberFormatException on a non-numeric or empty entry. A delay of
		// 0 or less turns auto refresh off, e.g. "5" gives 5 seconds and true.
		ChannelRefreshDelay = Integer.valueOf(pref.getString("lstRefreshDelay", ChannelRefreshDelay.toString()).trim());
		AutoRefreshChannels = ChannelRefreshDelay > 0;
	}
}
