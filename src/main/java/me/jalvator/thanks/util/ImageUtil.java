/*
 * Loads, downsizes, rotates and saves bitmaps. getSmallBitmap and getBitmapFromUrl first decode
 * only the image bounds, then pick an integer sample size and decode the pixels. getBitmapFromUrl
 * also applies the EXIF rotation from getBitmapDegree and scales the result down to the static
 * width and height bounds, which callers must set before use. SaveBitmap encodes a bitmap as JPEG,
 * lowering the quality until it fits about 300 KB, and writes it to a file named with a timestamp.
 */
package me.jalvator.thanks.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtil {
	public static double width;  // 最大允许剪切图片宽度
	public static double height; // 最大允许剪切图片高度

	/**
	 * 根据路径获得图片并压缩，返回bitmap用于显示
	 */
	public static Bitmap getSmallBitmap(String filePath) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);

		// The smaller of the two rounded ratios is used. Example: a 2000x3000 image gives
		// round(3000/800)=4 and round(2000/480)=4, so 4.
		options.inSampleSize = calculateInSampleSize(options, 480, 800);
		options.inJustDecodeBounds = false;

		return BitmapFactory.decodeFile(filePath, options);
	}

	/**
	 * 计算图片的缩放值
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {
			final int heightRatio = Math.round((float) height / (float) reqHeight);
			final int widthRatio = Math.round((float) width / (float) reqWidth);
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
		}
		return inSampleSize;
	}

	public static String SaveBitmap(Bitmap bm, int i) {
		if (bm == null) {
			return "";
		}
		// 首先保存图片
		File appDir = new File(FileUtils.DCIM);
		if (!appDir.exists()) {
			appDir.mkdir();
		}
		// The timestamp plus the caller's index i keeps names apart when several images are saved
		// in the same millisecond.
		String fileName = "thanks" + System.currentTimeMillis() + "_" + i + ".jpg";
		File file = new File(appDir, fileName);
		String path = file.getAbsolutePath();
		if (file.exists()) {
			file.delete();
		}
		int quilty = 100;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.JPEG, quilty, baos);
		// 压缩到 300KB 以内
		while ((baos.toByteArray().length / 1024) > 300 && quilty > 0) {
			baos.reset();// 重置baos即清空baos
			quilty = quilty - 10;
			bm.compress(Bitmap.CompressFormat.JPEG, quilty, baos);// 这里压缩，把压缩后的数据存放到baos中
		}
		if (!bm.isRecycled()) {
			bm.isRecycled();
		}
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			fos.write(baos.toByteArray());
			fos.flush();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// The path is returned even when the write failed.
		return path;
	}

	/**
	 * 功能：返回图片需要旋转的角度 适配一些手机拍照后，图片被旋转了
	 */
	public static int getBitmapDegree(String path) {
		int degree = 0;
		try {
			ExifInterface interface2 = new ExifInterface(path);
			int result = interface2.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (result) {
			case ExifInterface.ORIENTATION_NORMAL:
				degree = 0;
				break;
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			// Flipped or transposed orientations, like a read failure, give 0.
			default:
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}

	/**
	 * 功能：获取正常旋转和缩放后的图片
	 */
	public static Bitmap getBitmapFromUrl(String url) {
		File localFile = new File(url);
		if (!localFile.exists()) {
			return null;
		}
		FileInputStream localFileInputStream = null;
		try {
			localFileInputStream = new FileInputStream(localFile);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			return null;
		}
		// The bounds decode below uses the path, while the pixels are decoded from the stream
		// opened above.
		int degree = getBitmapDegree(url);
		BitmapFactory.Options op = new BitmapFactory.Options();
		op.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(url,op);
		op.inJustDecodeBounds = false;
		int width = op.outWidth;
		int height = op.outHeight;
		op.inSampleSize = 1;
		// The longer side sets the sample size. Example: 4000x3000 with a width bound of 1000
		// gives 4.
		if (width > height) {
			if (width > ImageUtil.width) {
				op.inSampleSize = (int) (width / ImageUtil.width);
			}
		} else if (height > ImageUtil.height) {
			op.inSampleSize = (int) (height / ImageUtil.height);
		}
		op.inJustDecodeBounds = false;
		Bitmap b = null;
		 b = BitmapFactory.decodeStream(localFileInputStream, null, op);
		try {
			localFileInputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (b == null) {
			return null;
		}
		float scale1 = 1.0f;
		if (width <= height) {
			// Scaling only ever shrinks: a factor above 1 is capped at 1.
			scale1 = (float) (ImageUtil.height / b.getHeight());
		} else {
			scale1 = (float) (ImageUtil.width / b.getWidth());
		}
		
		if (scale1>1) {
			scale1 = 1.0f;
		}
		Matrix localMatrix = new Matrix();
		// Rotation is applied before scaling.
		localMatrix.postRotate(degree);
		localMatrix.postScale(scale1, scale1);
		Bitmap b2 = null;
		try {
			b2 = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(),localMatrix, true);//需要新的知识！！系统自带的Bitmap api方法！！
		} catch (OutOfMemoryError ex) {
		}
		// If createBitmap returns the same instance, the source is kept. If it ran out of memory,
		// b2 is null, the source is recycled, and null is returned.
		if(b2 != b){
			b.recycle();
			System.gc();
		}
		return b2;
	}
}
