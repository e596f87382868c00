package cn.valbetor.ant.model;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.file.Files;

public class EncodeUtil {

	/**
	 * The encoding of a text file, from its bytes: a byte order mark names it, bytes that are valid
	 * UTF-8 give UTF-8, anything else is taken as GBK.
	 */
	public static String getFileEncode(String path) {
		byte[] b;
		try {
			b = Files.readAllBytes(new File(path).toPath());
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		// A byte order mark decides before any decoding. An FE FF or FF FE start is not valid
		// UTF-8, so without these checks a UTF-16 file would come out as GBK.
		if (b.length >= 3 && (b[0] & 0xff) == 0xef && (b[1] & 0xff) == 0xbb && (b[2] & 0xff) == 0xbf) {
			return "UTF-8";
		}
		if (b.length >= 2 && (b[0] & 0xff) == 0xfe && (b[1] & 0xff) == 0xff) {
			return "UTF-16BE";
		}
		if (b.length >= 2 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xfe) {
			return "UTF-16LE";
		}
		// A decoder from newDecoder() reports malformed bytes instead of replacing them, so any
		// invalid sequence means GBK. An empty file decodes and gives UTF-8.
		try {
			Charset.forName("UTF-8").newDecoder().decode(ByteBuffer.wrap(b));
			return "UTF-8";
		} catch (CharacterCodingException e) {
			return "GBK";
		}
	}
}
