/*
 * Opens a buffered writer on a file in a configurable character encoding, UTF-8 by default, and
 * closes it again. Only one file is tracked at a time, because each openFile replaces the stored
 * streams that closeFile closes.
 */
package jp.co.alvilio.meema.util;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

/**
 * 作成クラス固有の文字コードの固定と 各ファイルIOを管理するクラス
 */
public class Service {

	private FileOutputStream outFileStream;

	private OutputStreamWriter writer;

	private String encode = "UTF-8";

	public BufferedWriter openFile(String path) throws IOException {
		outFileStream = new FileOutputStream(path);
		// An unsupported encoding throws here, and the file stream that is already open is closed
		// before the exception is rethrown.
		try {
			writer = new OutputStreamWriter(outFileStream, encode);
		} catch (IOException e) {
			outFileStream.close();
			throw e;
		}
		return new BufferedWriter(writer);
	}

	public void closeFile(BufferedWriter bw) throws IOException {
		bw.close();
		writer.close();
		outFileStream.close();
	}

	public String getEncode() {
		return encode;
	}

	/**
	 * The new encoding applies only to files opened after this call.
	 */
	public void setEncode(String encode) {
		this.encode = encode;
	}

}
