/*
 * Serves only as the holder of the nested ImageData type.
 */
package com.brinevan.logistics.data;

import java.io.Serializable;

public class ThInfoData {

	/**
	 * Serializable so lists of it can travel as intent extras, as in ImageListActivity; both
	 * constructors leave fileFrom null.
	 */
	public static class ImageData implements Serializable {
		private String filepath;
		private String fileFrom;

		public ImageData() {
		}

		public ImageData(String filepath) {
			this.filepath = filepath;
		}

		public String getFilepath() {
			return filepath;
		}

		public void setFilepath(String filepath) {
			this.filepath = filepath;
		}

		public String getFileFrom() {
			return fileFrom;
		}

		public void setFileFrom(String fileFrom) {
			this.fileFrom = fileFrom;
		}
	}
}
