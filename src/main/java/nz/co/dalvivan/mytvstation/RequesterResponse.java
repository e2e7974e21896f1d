/*
 * Result of one request: the header's version, status, success flag and row count, plus the data
 * rows read after it.
 */
package nz.co.dalvivan.mytvstation;

import java.util.ArrayList;

public class RequesterResponse
{
	public String ApiVer = "";
	public String Result = "";
	public boolean Success;
	public int LineCount = 0;
	public ArrayList<String> Lines = new ArrayList<String>();

	public RequesterResponse (String result)
	{
		Result = result;
	}

	public RequesterResponse (String apiVer, String result, boolean success, int lineCount)
	{
		ApiVer = apiVer;
		Result = result;
		Success = success;
		LineCount = lineCount;
	}
}
