/*
 * Client for a text protocol that opens one short-lived TCP connection per command. Each public
 * command resets the error fields and opens a socket through Connect, which resolves Address by
 * NetBIOS and caches the IP that answered. It then writes a pipe-joined request led by the client
 * API version, parses a header row and the data rows it announces, and closes the socket. Failures
 * are not thrown: they go into LastCommandErrored and LastError, and the command returns an empty
 * string, false or an empty list.
 */
package nz.co.dalvivan.mytvstation;

import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;

import jcifs.netbios.NbtAddress;

public class MyTvStationRequester
{
	/**
	 * Sent as the first field of every request and compared with the first field of each header
	 * row to set ClientServerApiMismatch.
	 */
	final String API_VER = "3";
	final String FIELD_SEP = "|";
	final String LOG_TAG = "MyTvStationRequester";
	
	/**
	 * _ServerIpAddress is the last IP that accepted a connection, and _ServerIpAddressLookedUp is
	 * the Address value it was resolved from. Both are set together so the cache can be checked
	 * against a changed Address.
	 */
	private String _ServerIpAddress = null;
	private String _ServerIpAddressLookedUp = null;
	
	public String Address = "0.0.0.0";
	public int Port = 9669;
	    
	/**
	 * These describe only the latest public command, since each one calls ResetErrorStatus first;
	 * every later failing step overwrites LastError, so it holds the last error recorded.
	 */
	public boolean LastCommandErrored = false;
	public String LastError = "";
	public boolean ClientServerApiMismatch = false;

	public int ConnectionTimeout = 3000;
	public int ReadTimeout = 3000;

	/**
	 * Returns to the success state: LastCommandErrored false and LastError empty.
	 */
	public void ResetErrorStatus()
	{
		SetErrorStatus (true, "");
	}
	    
	private void SetErrorStatus(boolean success, String lastError)
	{
		LastCommandErrored = !success;
		LastError = lastError;
	}
	
	/**
	 * Returns an open socket or null. A caller must close a non-null socket, which every public
	 * command does in its finally block.
	 */
	private Socket Connect()
	{
		Socket s;
		try
		{		
			// The cached IP is reused only while Address still equals the name it was resolved
			// from. If the cached connect throws, the outer catch records the error, drops the
			// cached IP so that the next command looks the name up again, and returns null.
			if ((_ServerIpAddress != null) && (_ServerIpAddressLookedUp.equals(Address)))
			{
				s = new Socket();
				s.connect(new InetSocketAddress(_ServerIpAddress, Port), ConnectionTimeout);
				return s;
			}
	    	
			// Resolves Address as a NetBIOS name through jcifs; a failed lookup throws into the
			// outer catch, which records the message.
			NbtAddress[] addresses = NbtAddress.getAllByName(Address, 0x00, null, null);
			
			// Addresses are tried in the order returned, and the first that accepts a connection
			// is cached. If all of them fail, the error is recorded and null is returned.
			for (NbtAddress addr : addresses)
			{
				String ia = addr.getHostAddress(); 
				try
				{
					s = new Socket();
					s.connect(new InetSocketAddress(ia, Port), ConnectionTimeout);
					
					_ServerIpAddress = ia;
					_ServerIpAddressLookedUp = Address;
					
					return s;						
				}
				catch (Exception ee) { Log.i(LOG_TAG, "Connect to " + ia + " failed"); }
			}	        
			SetErrorStatus(false, "Connect to " + Address + " failed");
		}
		catch (Exception ex)
		{
			_ServerIpAddress = null;
			SetErrorStatus(false, ex.getMessage());
			ex.printStackTrace();
		}
		
		return null;
	}

	private void Close(Socket s)
	{
		try
		{
			if (s != null) s.close();
		}
		catch (Exception ex) { ex.printStackTrace(); }
	}

	/**
	 * Joins the strings with glue, e.g. ("|", {"3","play","News"}) gives "3|play|News". Returns
	 * null for an empty array.
	 */
	private String Combine(String glue, String s[])
	{
		final int k = s.length;
		
		if (k ==0)
		{ 
			return null;
		}
		
		StringBuilder out = new StringBuilder();
		
		out.append(s[0]);
		
		for (int x=1; x < k; ++x)
		{
			out.append(glue).append(s[x]);
		}
		
		return out.toString();
	}
	
	/**
	 * Writes the fields joined by FIELD_SEP with no line terminator, flushes, then sleeps 250 ms
	 * before returning true. Any write or interrupt exception records the error and returns false.
	 * The writer is left open because closing it would close the socket's output stream and with
	 * it the socket.
	 */
	private Boolean SendRequest(Socket s, String fields[])
	{
		Log.i(LOG_TAG, "Request: , '" + Combine(FIELD_SEP, fields) + "'");
		
		try
		{
			BufferedWriter bw = new BufferedWriter (new OutputStreamWriter(s.getOutputStream()), 0x100);
	        int count = 0;
	        
	        for (String f : fields)
	        {
	        	if (count > 0)
	        	{
	        		bw.write(FIELD_SEP);
	        	}
	        	
	        	bw.write(f);
	        	count++;
	        }
	        
	        bw.flush();
			
	        Thread.sleep(250); 
			
			return true;

		} catch (Exception ex)
		{ 
			SetErrorStatus(false, ex.getMessage());
			ex.printStackTrace();
		}

		return false;      
	}

	/**
	 * Parses a header of exactly three pipe-separated fields: API version, status and data line
	 * count. For example "3|OK|2" gives version 3, success and two rows to read. split takes a
	 * regex, so the separator is escaped; split also drops trailing empty fields, so "3|OK|" has
	 * two fields and is rejected.
	 */
	private RequesterResponse ParseHeaderRow(String headerRow)
	{			
		String[] fields = headerRow.split("\\" + FIELD_SEP);
		
		if (fields.length == 0)
		{
			SetErrorStatus(false, "Bad header row.");
			Log.e(LOG_TAG, "Bad header row, " + headerRow);
			return new RequesterResponse("ERR");
		}		
		
		String serverApiVersion = fields[0];		
		// Set before the field-count check, so even a malformed header that has a version field
		// updates the flag. A differing version alone does not fail the command.
		ClientServerApiMismatch = !API_VER.equals(serverApiVersion);

		if (fields.length != 3)
		{
			SetErrorStatus(false, "Bad header row.");
			Log.e(LOG_TAG, "Bad header row, " + headerRow);
			return new RequesterResponse("ERR");
		}

		String cmdStatus = fields[1];
		boolean cmdSuccess = cmdStatus.equals("OK");

		if (!cmdSuccess)
		{
			SetErrorStatus(false, "Error response.");
			Log.e(LOG_TAG, "Error response, " + headerRow);
			// A non-OK status is kept as Result, while Success stays false and LineCount stays 0,
			// so ReadResponse reads no data rows.
			return new RequesterResponse(cmdStatus);
		}
					
		int dataLines = 0;
		
		try
		{
			dataLines = Integer.parseInt(fields[2]);
		}
		catch (NumberFormatException nfe)
		{			
			SetErrorStatus(false, nfe.getMessage());
			Log.e(LOG_TAG, nfe.getMessage() + ", " + headerRow);
			return new RequesterResponse("ERR");
		}

		return new RequesterResponse(serverApiVersion, cmdStatus, cmdSuccess, dataLines);
	}
	
	/**
	 * Reads the header with ReadTimeout as the socket timeout, then exactly LineCount more lines
	 * into rr.Lines. If the stream ends early, readLine yields null and that null is stored as a
	 * row. A missing header line makes split throw, and the generic catch returns an ERR response.
	 * A timeout at any point replaces rr with a fresh ERR response, which drops any rows already
	 * read.
	 */
	private RequesterResponse ReadResponse(Socket s)
	{
		RequesterResponse rr = null;
		int lineIndex = 0;
	
		try		
		{
            s.setSoTimeout(ReadTimeout);

			InputStreamReader isr = new InputStreamReader(s.getInputStream());		
			BufferedReader br = new BufferedReader(isr, 0x400);
			String line = br.readLine();

			Log.i(LOG_TAG, "Response line: , '" + line + "'");
			
			rr = ParseHeaderRow(line);
			
			// Every error response from ParseHeaderRow has LineCount 0, so it passes here and
			// returns with Success false. Only a negative count from the server skips the loop and
			// falls through.
			if (rr.LineCount >= 0)
			{
				for (lineIndex=0; lineIndex < rr.LineCount; ++lineIndex)
				{
					line = br.readLine();					
					Log.i(LOG_TAG, "Response line: , '" + line + "'");
					rr.Lines.add(line);
				}
				
				return rr;
			}
		}
		catch (SocketTimeoutException sto)
		{
			SetErrorStatus(false, "Network timeout");
			rr = new RequesterResponse("ERR");
		} 
		catch (Exception ex)
		{ 
			SetErrorStatus(false, ex.getMessage());
			ex.printStackTrace();
			rr = new RequesterResponse("ERR");
		}
		
		return rr;
	}
		
	// methods to expose server commands publically
	
	public String GetServerIpAddress()
	{
		// Null until a connection has succeeded, and set back to null after a connect to the
		// cached IP throws.
		return _ServerIpAddress;
	}
	
	/**
	 * Returns the version field from the server's header, or an empty string on any failure.
	 * ClientServerApiMismatch tells whether that version equals API_VER.
	 */
	public String GetServerApiVersion ()
	{
		Socket myTvStationServer = null;
		try
		{
			ResetErrorStatus();
			myTvStationServer = Connect();
			
			if (myTvStationServer == null)
			{
				return "";
			}
			
			String request[] = new String[] { API_VER , "apiver" };
	        
	        if (!SendRequest(myTvStationServer, request))
	        {
	        	return "";
	        }
	        
	        RequesterResponse r = ReadResponse(myTvStationServer);
	        
	        if (!r.Success) { return ""; }
	        
	        return r.ApiVer;
		} catch (Exception ex)
		{ 
			SetErrorStatus(false, ex.getMessage());
			ex.printStackTrace();
		}
		finally
		{
			Close(myTvStationServer);
		}

		return "";
	}
	
	/**
	 * Sends "3|play|<channel name>" and returns true only when the header status is OK. Pause,
	 * Stop, LoadMedia and SeekPercent use the same connect, send, read and close sequence with
	 * their own command word and arguments.
	 */
	public Boolean Broadcast(ChannelInfo c)
	{
		Socket myTvStationServer = null;
		try
		{
			ResetErrorStatus();
			myTvStationServer = Connect();
			
			if (myTvStationServer == null)
			{
				return false;
			}
			
			String arr[] = new String[] { API_VER, "play", c.Name };
			
	        if (!SendRequest(myTvStationServer, arr))
	        {
	        	return false;
	        }	        
	        
	        RequesterResponse r = ReadResponse(myTvStationServer);
	        
	        if (!r.Success) { return false; }
	        
	        return true;	        
		} catch (Exception ex)
		{ 
			SetErrorStatus(false, ex.getMessage());
			ex.printStackTrace();
		}
		finally
		{
			Close(myTvStationServer);
		}
		
		return false;
	}

	public Boolean Pause(ChannelInfo c)
	{
		Socket myTvStationServer = null;
		try
		{
			ResetErrorStatus();
			myTvStationServer = Connect();
			
			if (myTvStationServer == null)
			{
				return false;
			}
			
			String arr[] = new String[] { API_VER, "pause", c.Name };
			
	        if (!SendRequest(myTvStationServer, arr))
	        {
	        	return false;
	        }	        
	        
	        RequesterResponse r = ReadResponse(myTvStationServer);
	        
	        if (!r.Success) { return false; }
	        
	        return true;	        
		} catch (Exception ex)
		{ 
			SetErrorStatus(false, ex.getMessage());
			ex.printStackTrace();
		}
		finally
		{
			Close(myTvStationServer);
		}
		
		return false;
	}

	public Boolean Stop(ChannelInfo c)
	{
		Socket myTvStationServer = null;
		try
		{
			ResetErrorStatus();
			myTvStationServer = Connect();
			
			if (myTvStationServer == null)
			{
				return false;
			}
			
			String arr[] = new String[] { API_VER, "stop", c.Name };
			
	        if (!SendRequest(myTvStationServer, arr))
	        {
	        	return false;
	        }	        
	        
	        RequesterResponse r = ReadResponse(myTvStationServer);
	        
	        if (!r.Success) { return false; }
	        
	        return true;	        
		} catch (Exception ex)
		{ 
			SetErrorStatus(false, ex.getMessage());
			ex.printStackTrace();
		}
		finally
		{
			Close(myTvStationServer);
		}
		
		return false;
	}

	/**
	 * Sends "3|load|<channel name>|<media path>", with the path as the fourth field.
	 */
	public Boolean LoadMedia(ChannelInfo c, String mediaFilepath)
	{
		Socket myTvStationServer = null;
		try
		{
			ResetErrorStatus();
			myTvStationServer = Connect();
			
			if (myTvStationServer == null)
			{
				return false;
			}
			
			String arr[] = new String[] { API_VER, "load", c.Name, mediaFilepath };
			
	        if (!SendRequest(myTvStationServer, arr))
	        {
	        	return false;
	        }	        
	        
	        RequesterResponse r = ReadResponse(myTvStationServer);
	        
	        if (!r.Success) { return false; }
	        
	        return true;	        
		} catch (Exception ex)
		{ 
			SetErrorStatus(false, ex.getMessage());
			ex.printStackTrace();
		}
		finally
		{
			Close(myTvStationServer);
		}
		
		return false;
	}

	public Boolean SeekPercent (ChannelInfo c, Double seekPercent)
	{
		Socket myTvStationServer = null;
		try
		{
			ResetErrorStatus();
			myTvStationServer = Connect();
			
			if (myTvStationServer == null)
			{
				return false;
			}
			
			// Double.toString formats the percent, so 42.5 is sent as "42.5".
			String arr[] = new String[] { API_VER, "seek", c.Name, seekPercent.toString() };
			
	        if (!SendRequest(myTvStationServer, arr))
	        {
	        	return false;
	        }	        
	        
	        RequesterResponse r = ReadResponse(myTvStationServer);
	        
	        if (!r.Success) { return false; }
	        
	        return true;	        
		} catch (Exception ex)
		{ 
			SetErrorStatus(false, ex.getMessage());
			ex.printStackTrace();
		}
		finally
		{
			Close(myTvStationServer);
		}
		
		return false;
	}

	/**
	 * Each data row must split into six fields. Field 0 is ignored, and fields 1 to 5 fill the
	 * name, streaming URI, media filename, status and seek position. Rows of any other length set
	 * the error status and are skipped, so the method can return channels while LastCommandErrored
	 * is true.
	 */
	public ArrayList<ChannelInfo> GetChannelInfo ()
	{
		ResetErrorStatus();
		ArrayList<ChannelInfo> result = new ArrayList<ChannelInfo>();
		
		Socket myTvStationServer = null;
		try
		{
			myTvStationServer = Connect();
			
			if (myTvStationServer == null) return result;
	        
			String request[] = new String[] { API_VER , "list" };

	        if (!SendRequest(myTvStationServer, request))
	        {
	        	return result;
	        }	        
	        
	        RequesterResponse r = ReadResponse(myTvStationServer);
	        
	        if (!r.Success) { return result; }
	        
	        for (String line : r.Lines)
	        {
	        	String[] fields = line.split("\\" + FIELD_SEP);
	        	
	        	if (fields.length != 6)
	        	{
	        		SetErrorStatus(false, "fields length not eq 6");
	        		continue;
	        	}
	        	   
	        	ChannelInfo ci = new ChannelInfo();
	        	
	        	ci.Name = fields[1];
	        	ci.StreamingUri = fields[2];
	        	ci.MediaFilename = new Filename(fields[3], '\\', '.');
	        	ci.MediaStatus = fields[4];
	        	// A seek position that is not a number throws into the outer catch, which ends the
	        	// loop; channels already added are still returned.
	        	ci.MediaSeekPos = Double.parseDouble(fields[5]);
	        	
	        	result.add(ci);
	        }
	        
		} catch (Exception ex)
		{ 
			SetErrorStatus(false, ex.getMessage());
			ex.printStackTrace();
		}
		finally
		{
			Close(myTvStationServer);
		}

		return result;
	}

	/**
	 * Sends "3|browse|<path>". Each data row must have four fields, with field 0 ignored; field 3
	 * equal to "1" marks a folder and any other value a file. As in GetChannelInfo, bad rows are
	 * skipped and the error status is set.
	 */
	public ArrayList<BrowseItem> Browse (String path)
	{
		ArrayList<BrowseItem> result = new ArrayList<BrowseItem>();
		ResetErrorStatus();
		
		Socket myTvStationServer = null;
		try
		{
			myTvStationServer = Connect();
        
			if (myTvStationServer == null) return result;
	        
			String request[] = new String[] { API_VER , "browse", path };
	        
	        if (!SendRequest(myTvStationServer, request))
	        {
	        	return result;
	        }
	        
	        RequesterResponse r = ReadResponse(myTvStationServer);
	        
	        if (!r.Success) { return result; }
	        
	        for (String line : r.Lines)
	        {
	        	String[] fields = line.split("\\" + FIELD_SEP);
	 
	        	if (fields.length != 4)
	        	{
	        		SetErrorStatus(false, "fields length not eq 4");
	        		continue;
	        	}

	        	BrowseItem bi = new BrowseItem();
  	        		        	
	        	bi.Name = fields[1];
	        	bi.Path = fields[2];
	        	bi.IsFolder = fields[3].equals("1");
	        	
	        	result.add(bi);
	        }
	        
		} catch (Exception ex)
		{ 
			SetErrorStatus(false, ex.getMessage());
			ex.printStackTrace();
		}
		finally
		{
			Close(myTvStationServer);
		}
		
		return result;
	}
}
