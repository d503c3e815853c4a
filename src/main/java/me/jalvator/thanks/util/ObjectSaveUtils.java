/*
 * Saves and restores objects with Java serialization in files private to the app, and deletes
 * those files. Any failure is printed rather than thrown, so callers can't tell a failed save from
 * a successful one.
 */
package me.jalvator.thanks.util;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class ObjectSaveUtils {

	/**
	 * 将对象序列化保存到应用私有文件中
	 */
	public static void saveObject(Context ctx, String filename, Object object) {
		FileOutputStream fos = null;
		ObjectOutputStream oos = null;
		try {
			// MODE_PRIVATE overwrites an existing file of the same name.
			fos = ctx.openFileOutput(filename, Context.MODE_PRIVATE);
			oos = new ObjectOutputStream(fos);
			oos.writeObject(object);
			// fos 会先于 oos 关闭，需先把缓冲数据写出
			oos.flush();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(fos != null){
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if(oos!=null){
				try {
					oos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 从应用私有文件中读取序列化的对象，失败时返回 null
	 */
	public static Object getObject(Context ctx, String filename) {
		FileInputStream fis = null;
		ObjectInputStream ois = null;
		Object object = null;
		try {
			fis = ctx.openFileInput(filename);
			ois = new ObjectInputStream(fis);
			// A missing file, unreadable data or an unknown class all end up returning null.
			object = ois.readObject();
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			
			if(fis != null){
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if(ois!=null){
				try {
					ois.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
		}
		return object;
	}

	/**
	 * 删除指定文件
	 */
	public static void deletefile(Context ctx, String filename) {
		ctx.deleteFile(filename);
	}

}
