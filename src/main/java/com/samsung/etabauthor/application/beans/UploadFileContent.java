/*
 * Mutable pair of a file path and an upload message format string, set by the constructor and
 * replaceable through setters, with no checks on either value.
 */
package com.samsung.etabauthor.application.beans;

public class UploadFileContent {
	private String mFilePath;
	private String mFileUpMsgFormat;

	
	public UploadFileContent(String filePath, String fileUpMsgFormat) {
		this.mFilePath = filePath;
		this.mFileUpMsgFormat = fileUpMsgFormat;
	}
	
	public void setFilePath(String mFilePath) {
		this.mFilePath = mFilePath;
    }

	public String getFilePath() {
		return mFilePath;
	}
	
	public void setFileUpMsgFormat(String mFileUpMsgFormat) {
		this.mFileUpMsgFormat = mFileUpMsgFormat;
    }

	public String getFileUpMsgFormat() {
		return mFileUpMsgFormat;
	}	
	
}
