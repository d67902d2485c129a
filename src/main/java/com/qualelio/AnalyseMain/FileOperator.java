/*
 * Stores analytics records in a file under the app path and hands them back one at a time. init
 * opens the file. writeDataToFile appends a record: a 10-byte header (used flag, realtime flag,
 * total length as a long) followed by the fields. readDataFromFile picks the next unused record,
 * preferring realtime ones, and readData decodes it and flags it as used. reWriteToFile drops used
 * records by copying the others to a temp file, once per instance. fileSize, not the physical file
 * length, bounds both appends and scans.
 */
package com.qualelio.AnalyseMain;

import java.io.File;
import java.io.RandomAccessFile;

class FileOperator {

	public FileOperator() {
	}

	public void closeFile() {
		if (raf != null) {
			try {
				raf.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Must run once before any other call. It prefixes the app path onto s_FilePath in place, so a
	 * second call would prefix it twice. fileSize stays 0 here, so appends start at offset 0 until
	 * reWriteToFile resets fileSize from the file length.
	 */
	void init() {
		try {
			s_FilePath = AnalyseManager.instance.mAppPathString + s_FilePath;
			file = new File(s_FilePath);
			if (!file.exists()) {
				file = new File(s_FilePath);
				file.createNewFile();
			}
			raf = new RandomAccessFile(s_FilePath, "rw");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void rollToStart() {
		if (raf != null) {
			try {
				raf.seek(0);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// Writes the string and returns the number of bytes written (length prefix included), or -1 on error.
	int writeUTF(RandomAccessFile raf, String value) {
		try {
			// The count comes from reading back the two-byte length prefix that writeUTF just
			// wrote; for "abc" the prefix is 3 and the result is 5. The pointer is left just after
			// the string.
			long start = raf.getFilePointer();
			raf.writeUTF(value);
			long end = raf.getFilePointer();
			raf.seek(start);
			int len = raf.readUnsignedShort();
			raf.seek(end);
			return len + 2;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}

	// Compacts the data file by copying only records that are not yet used over into a new file.
	public boolean reWriteToFile() {
		// Runs at most once per instance, because the flag below is set even when copying throws.
		if (isFileReWriteOver) {
			return false;
		}
		if (raf == null) {
			return false;
		}
		String s_tempOutFileName = AnalyseManager.instance.mAppPathString
				+ "/temp_runtimer_dat.dat";
		File tempFile = new File(s_tempOutFileName);
		if (tempFile != null) {
			try {
				if (tempFile.exists()) {
					tempFile.delete();
				}
				tempFile.createNewFile();
				RandomAccessFile temp_raf = new RandomAccessFile(
						s_tempOutFileName, "rw");
				long rafLen = raf.length();
				long curSeek = 0;
				while (curSeek < rafLen) {
					raf.seek(curSeek);
					byte isUsedOver = raf.readByte();
					byte isRealtime = raf.readByte();
					long cursorLen = raf.readLong();
					// cursorLen counts the whole record from its first header byte, so seeking
					// back to curSeek copies the header and body together. A used record is
					// skipped by advancing past it.
					if (isUsedOver == 0) {
						raf.seek(curSeek);
						for (long i = 0; i < cursorLen; i++) {
							byte b = raf.readByte();
							temp_raf.writeByte(b);
						}
					}

					curSeek += cursorLen;
				}
				temp_raf.close();
				raf.close();
				file.delete();
				tempFile.renameTo(new File(s_FilePath));

				raf = new RandomAccessFile(s_FilePath, "rw");
				// fileSize now equals the compacted length, so later appends go after the kept
				// records.
				fileSize = raf.length();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		isFileReWriteOver = true;
		return true;
	}

	boolean writeDataToFile(AttachData attachData) {
		if (attachData == null || raf == null) {
			return false;
		}
		try {
			if (isCapacityUsedOver) {
				return false;
			}
			// Appends at fileSize rather than at the physical end of the file.
			long insertPos = fileSize;
			raf.seek(insertPos);
			raf.writeByte(attachData.isUsedOver);
			raf.writeByte(attachData.isRealtime);
			long lenPos = raf.getFilePointer();
			// placeholder for the record length, filled in once the record is written
			raf.writeLong(0);
			raf.writeInt(attachData.ip);
			raf.writeByte(attachData.jailbroken);
			raf.writeChar(attachData.type);
			raf.writeInt(attachData.timestamp);

			raf.writeUTF(attachData.udid);
			raf.writeUTF(attachData.user_id);
			raf.writeUTF(attachData.device_type);
			raf.writeUTF(attachData.carrier_name);
			raf.writeUTF(attachData.firmware_version);

			raf.writeUTF(attachData.language);
			raf.writeUTF(attachData.region);
			raf.writeUTF(attachData.OS_name);
			raf.writeUTF(attachData.resolution_name);

			for (int i = 0; i < attachData.stringVec.size(); i++) {
				String s = attachData.stringVec.get(i);
				raf.writeUTF(s);
			}
			long curCursorPos = raf.getFilePointer();
			// dataLen spans the header plus the body: 10 header bytes, 11 bytes of fixed fields
			// (int, byte, char, int), then each string with its 2-byte prefix.
			long dataLen = curCursorPos - insertPos;
			raf.seek(lenPos);
			raf.writeLong(dataLen);
			raf.seek(curCursorPos);
			// A record that would push past maxSize stays in the file, but fileSize is not
			// advanced. Scans stop at fileSize, so they never reach it, and every later write is
			// refused.
			if (fileSize + dataLen > maxSize) {
				isCapacityUsedOver = true;
			} else {
				fileSize += dataLen;
			}
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	// Reads the first unused realtime record, or else the first unused non-realtime record.
	boolean readDataFromFile(AttachData attachData) {
		// raf is not checked here. fileSize is 0 until something has been appended, or after a
		// compaction that kept no records.
		if (fileSize == 0) {
			return false;
		}
		long seek = 0;
		long nearestPos = -1;
		try {
			while (true) {
				raf.seek(seek);
				byte IsUsedover = raf.readByte();
				byte IsRealTime = raf.readByte();
				long dataLen = raf.readLong();
				// An unused realtime record returns at once. An unused non-realtime record sets
				// nearestPos only the first time, so the earliest one wins when no realtime record
				// exists.
				if (IsUsedover == 0) {
					if (IsRealTime == 1) {
						return readData(attachData, seek);
					} else {
						if (nearestPos == -1) {
							nearestPos = seek;
						}
					}
				}
				seek += dataLen;
				// The scan ends once the next record offset reaches fileSize - 1.
				if (seek < fileSize - 1) {

				} else {
					break;
				}
			}
			if (nearestPos == -1) {
				return false;
			}
			return readData(attachData, nearestPos);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	boolean readData(AttachData attachData, long readPos) {
		if (raf == null || attachData == null || readPos < 0) {
			return false;
		}
		try {
			raf.seek(readPos);
			attachData.isUsedOver = raf.readByte();
			attachData.isRealtime = raf.readByte();
			long dataLen = raf.readLong();
			// curNextPosPos is where the next record starts. The variable-length string list is
			// read until the pointer reaches it.
			long curNextPosPos = readPos + dataLen;

			attachData.ip = raf.readInt();
			attachData.jailbroken = raf.readByte();
			attachData.type = raf.readChar();
			attachData.timestamp = raf.readInt();

			attachData.udid = raf.readUTF();
			attachData.user_id = raf.readUTF();
			attachData.device_type = raf.readUTF();
			attachData.carrier_name = raf.readUTF();
			attachData.firmware_version = raf.readUTF();

			attachData.language = raf.readUTF();
			attachData.region = raf.readUTF();
			attachData.OS_name = raf.readUTF();
			attachData.resolution_name = raf.readUTF();

			long seek = raf.getFilePointer();
			while (seek < curNextPosPos) {
				String s = raf.readUTF();
				// Strings are added to whatever stringVec already holds; the list is not cleared
				// first.
				attachData.stringVec.add(s);
				seek = raf.getFilePointer();
			}
			// mark the record as used over
			raf.seek(readPos);
			// The used flag is the record's first byte, so later scans and the rewrite skip this
			// record.
			raf.writeByte(1);
		} catch (Exception e) {
			// A record that can't be read whole, e.g. a truncated one, stays unused and is not
			// reported as read.
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * 40 MiB, which is 41,943,040 bytes. writeDataToFile checks it against fileSize for each
	 * record.
	 */
	private long maxSize = 1024 * 1024 * 40;
	long fileSize = 0;
	private boolean isCapacityUsedOver = false;
	private File file = null;
	RandomAccessFile raf = null;
	private String s_FilePath = "/runtimer_dat.dat";
	boolean isFileReWriteOver = false;
}
