/*
 * Holds one file for a multipart upload: the form parameter name, the file name, the File, an
 * InputStream opened on it during construction, and a content type. The content type is the one
 * passed in, or else one guessed from the file's extension.
 */
package com.talvetra.gamesdk.http.manager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

class FilePart
{
	private String fileName;
	
	private File file;
	
	private InputStream inputStream;
	
	private byte[] data;
	
	private String parameterName;
	
	private String contentType = "application/octet-stream";
	
	public FilePart(String filname, File file, String parameterName,
			String contentType)
	{
		this.fileName = filname;
		this.parameterName = parameterName;
		this.file = file;
		// If the file cannot be opened, only the stack trace is printed, inputStream stays null,
		// and getInputStream returns null.
		try
		{
			inputStream = new FileInputStream(file);
		}
		catch (FileNotFoundException e1)
		{
			e1.printStackTrace();
		}
		// An explicit content type wins. With null, the guess is used, and a null guess keeps the
		// application/octet-stream default.
		if (contentType != null)
		{
			this.contentType = contentType;
		}
		else
		{
			String guessed = guessContentType(file);
			if (guessed != null)
			{
				this.contentType = guessed;
			}
		}
	}
	
	public FilePart(String filname, File file, String parameterName)
	{
		this(filname, file, parameterName, null);
	}
	
	/**
	 * Takes the suffix from the last dot and compares it without case, so "Photo.JPG" gives ".JPG"
	 * and then image/jpeg. An unlisted suffix gives application/octet-stream, and a null file or a
	 * name without a dot gives null.
	 */
	private static String guessContentType(File file)
	{
		String result = null;
		if (file != null)
		{
			if (file.getName().indexOf('.') >= 0)
			{
				String suffix = file.getName().substring(
						file.getName().lastIndexOf('.'));
				if (".html".equalsIgnoreCase(suffix))
				{
					result = "text/html";
				}
				else if (".jpg".equalsIgnoreCase(suffix))
				{
					result = "image/jpeg";
				}
				else if (".jpeg".equalsIgnoreCase(suffix))
				{
					result = "image/jpeg";
				}
				else if (".mp3".equalsIgnoreCase(suffix))
				{
					result = "audio/mpeg";
				}
				else if (".mp4".equalsIgnoreCase(suffix))
				{
					result = "video/mp4";
				}
				else if (".gif".equalsIgnoreCase(suffix))
				{
					result = "image/gif";
				}
				else if (".txt".equalsIgnoreCase(suffix))
				{
					result = "text/plain";
				}
				else if (".png".equalsIgnoreCase(suffix))
				{
					result = "image/png";
				}
				else
					result = "application/octet-stream";
			}
		}
		return result;
	}
	
	public File getFile()
	{
		return file;
	}
	
	public InputStream getInputStream()
	{
		return inputStream;
	}
	
	public byte[] getData()
	{
		return data;
	}
	
	public String getFileName()
	{
		return fileName;
	}
	
	public String getParameterName()
	{
		return parameterName;
	}
	
	public String getContentType()
	{
		return contentType;
	}
}
