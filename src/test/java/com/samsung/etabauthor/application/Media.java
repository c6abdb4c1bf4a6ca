package com.samsung.etabauthor.application;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Test media written for real: images through Android's encoder, videos as an MP4 header. */
final class Media {

	private Media() {
	}

	static byte[] png(int width, int height) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.RED);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	static File image(File file, int width, int height) throws IOException {
		return write(file, png(width, height));
	}

	/** A small PNG padded with zeros to the size, which decoders read past. */
	static File paddedPng(File file, int size) throws IOException {
		byte[] png = png(8, 8);
		byte[] padded = new byte[size];
		System.arraycopy(png, 0, padded, 0, png.length);
		return write(file, padded);
	}

	/** An MP4 whose movie header gives the duration. */
	static File video(File file, long durationMs) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeInt(16);
		out.writeBytes("ftypisom");
		out.writeInt(0);
		out.writeInt(8 + 28);
		out.writeBytes("moov");
		out.writeInt(28);
		out.writeBytes("mvhd");
		out.writeInt(0);
		out.writeInt(0);
		out.writeInt(0);
		out.writeInt(1000);
		out.writeInt((int) durationMs);
		return write(file, bytes.toByteArray());
	}

	static File write(File file, byte[] data) throws IOException {
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		out.write(data);
		out.close();
		return file;
	}
}
