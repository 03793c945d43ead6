/*
 * Static bridge from Unity to the HockeyApp crash and feedback libraries.
 * startCrashReportingManager stores the app ID and registers the crash manager on the UI thread.
 * The feedback entry points reuse that ID and pass null if it was never set. One shared listener
 * holds the contact, user ID and one-shot description attached to reports, including managed
 * exceptions that logUnhandledException rebuilds with parsed stack frames.
 */
package com.welronix.unityjavabridge;

import com.unity3d.player.UnityPlayer;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.CrashManagerListener;
import net.hockeyapp.android.ExceptionHandler;
import net.hockeyapp.android.FeedbackActivity;
import net.hockeyapp.android.FeedbackManager;
import net.hockeyapp.android.FeedbackManagerListener;

public class CrashReporting 
{
	public static void startCrashReportingManager(String appId)
	{
		APP_ID = appId;
		// Register for crash reports.
		
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
		    @Override
		    public void run() {
		    	CrashManager.register(UnityPlayer.currentActivity, APP_ID, crashListener);
		    }
		});
	}
	
	public static void setUserInformation(String contact, String userId)
	{
		crashListener.setUserInformation(contact, userId);
	}
	
	public static void setDescription(String desc)
	{
		crashListener.setDescription(desc);
	}
	
	public static String getContact()
	{
		return crashListener.getContact();
	}
	
	public static String getUserID()
	{
		return crashListener.getUserID();
	}
	
	private static Exception createExceptionFromStackTrace(String name, String reason, String callStack, int stackTraceType)
	{
		// The reason becomes the exception message; name is not used.
		Exception ex = new Exception(reason);
		
		// Stays null for any stackTraceType other than 1 or 2, so every line then falls back to a
		// raw frame.
		Pattern p = null;
		
		// C# Stack Trace
		// Mono C#:  groups are: 1: Class, 2: Method, 3: File, 4: Line Number
		if (stackTraceType == STACK_TRACE_C_SHARP)
		{
			p = Pattern.compile("\\s*at (?:([^(]*)\\.)?(.*(?:\\)|\\]))(?: in ([A-Za-z0-9.\\/ ]*):([0-9]+))?\\s*");
		}		
		// Unity Stack Trace, same groups
		else if (stackTraceType == STACK_TRACE_UNITY)
		{
			p = Pattern.compile("\\s*(.*)(?:\\.|:)((?:[^(]*)\\((?:[^)]*)\\))(?: \\(at ([^:]*):([0-9]*))?\\)?\\s*");
		}
		
		if (callStack != null)
		{
			// Each line, even an empty one in the middle, yields one frame; split drops trailing
			// empty strings.
			String[] lines = callStack.split("\n");
			int nLength = lines.length;
			StackTraceElement stackTrace[] = new StackTraceElement[nLength];
			
			for (int nI = 0; nI < nLength; nI++) 
			{
				// Try to parse the stack trace.

				if ( p != null )
				{
					try 
					{
						Matcher m = p.matcher(lines[nI]);
						
						if (m.matches() && m.groupCount() >= 3)
						{
							String cls, method, file;
							int line = -1;
							
							// Group 1 is optional in the C# pattern and can be null; cleanUp then
							// throws, and the catch below leaves the raw-line fallback.
							cls = cleanUp(m.group(1));
							method = cleanUp(m.group(2));
							file = m.group(3);
							if (file != null && file.contains("Assets/"))
							{
								// Drops everything before the Assets folder, e.g.
								// proj/Assets/Scripts/Foo.cs becomes Assets/Scripts/Foo.cs.
								file = file.substring(file.indexOf("Assets/"));
							}
							try
							{
								// The Unity pattern allows an empty number, which makes parseInt
								// throw, so line stays -1.
								String sline = m.group(4);
								if ( sline != null )
									line = Integer.parseInt(sline);
							}
							catch(Exception ex2)
							{
							}
							
							stackTrace[nI] = new StackTraceElement("Unity3D." + cls, method, file, line);
						}
					}
					catch(Exception ex1)
					{
					}
				}
				
				if (stackTrace[nI] == null)
				{
					// In the fallback frame the whole raw line becomes the method name, with an
					// empty file and line -1.
					stackTrace[nI] = new StackTraceElement("Unity3D", lines[nI], "", -1);
				}
			}
			
			ex.setStackTrace(stackTrace);
		}
		
		return ex;
	}
	
	private static String cleanUp(String str)
	{
		// Example: "Start ()" becomes "Start", and "Load (System.String)" becomes "Load
		// [System.String]", since parentheses are swapped for brackets throughout.
		if (str.contains(" ()"))
		{
			str = str.replace(" ()", "");
		}
		str = str.trim();
		
		str = str.replace('(', '[');
		str = str.replace(')', ']');
		return str;
	}
	
	public static void logUnhandledException(String name, String reason, String callStack, int stackTraceType)
	{
		try
		{
			Exception ex = createExceptionFromStackTrace(name, reason, callStack, stackTraceType);
		
			// Any Exception from parsing or saving is caught below and does not propagate back to
			// Unity.
			ExceptionHandler.saveException(ex, crashListener);		
		}
		catch(Exception ex)
		{
			// Swallow all exceptions in case we failed to initialize it
		}
	}
	
	public static void startFeedbackForm(String callbackID)
	{
		// Read and cleared by CSFeedbackActivity, which sends the result to this callback ID once.
		feedbackFinishedCallback = callbackID;
		startFeedbackFormInternal();
	}
	
	private static void startFeedbackFormInternal()
	{
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			   @Override
			    public void run() {
				   // Registers on every call, with a listener that makes the library open
				   // CSFeedbackActivity.
				   FeedbackManager.register(UnityPlayer.currentActivity, APP_ID, new FeedbackManagerListener(){
		    		    @Override
		    		    public Class<? extends FeedbackActivity> getFeedbackActivityClass() {
		    				return CSFeedbackActivity.class;
		    		    }
		    		    
		    		});
		    		
		    		
		    		FeedbackManager.showFeedbackActivity(UnityPlayer.currentActivity);
			    }
		});
	}
	
	public static void showComposeMessageView()
	{
		// Arms compose mode for the next CSFeedbackActivity launch and leaves any pending callback
		// ID as it is.
		CSFeedbackActivity.SetupForComposeMessage("Needs Improvement");
		startFeedbackFormInternal();
	}
	
	public static void testNativeException()
	{
		Thread testThread = new Thread() {
			@Override
			public void run()
			{
				// Writing index 1 of a one-element array throws ArrayIndexOutOfBoundsException,
				// uncaught on this new thread.
				String[] test = {""};
				test[1] = null;
			}
		};
		
		testThread.start();
	}
	
	private static class CSCrashManagerListener extends CrashManagerListener
	{
		private String contact, userID, description;
		
		public void setUserInformation(String contact, String userId)
		{
			this.contact = contact;
			this.userID = userId;
		}
		
		public void setDescription(String desc)
		{
			this.description = desc;
		}
		
	    @Override
	    public void onNewCrashesFound() {
	    }

	    @Override
	    public void onConfirmedCrashesFound() {
	    }

	    @Override
	    public void onCrashesSent() {
	    }

	    @Override
	    public void onCrashesNotSent() {
	    }

	    @Override
	    public void onUserDeniedCrashes() {
	    }
	    
	    @Override
	    public boolean ignoreDefaultHandler() {
	        return false;
	    }
	    
	    @Override
	    public boolean shouldAutoUploadCrashes() {
	      return false;
	    }
	    
	    @Override
	    public boolean includeDeviceData() {
	        return true;
	    }
	    
	    @Override
	    public String getContact()
	    {
	    	return contact;
	    }
	    
	    // The description is only reported once.
	    @Override
	    public String getDescription()
	    {
	    	String desc = description;
	    	description = null;
	    	return desc;
	    }
	    
	    @Override
	    public String getUserID()
	    {
	    	return userID;
	    }
	}
	
	static String APP_ID;
	public static String feedbackFinishedCallback;
	
	/**
	 * A single listener is shared by crash registration, manual exception saving and the setters,
	 * so user details and description reach those reports.
	 */
	private static CSCrashManagerListener crashListener = new CSCrashManagerListener();
	
	/**
	 * Values passed from Unity as stackTraceType to choose the parsing pattern.
	 */
	private static final int STACK_TRACE_C_SHARP = 1;
	private static final int STACK_TRACE_UNITY = 2;
}
