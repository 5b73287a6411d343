package com.ralsarex.mobile72.sh.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import com.ralsarex.mobile72.sh.data.User;

public class FileUtil {

	public static void saveUser(User user, String path) {
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(path))) {
			out.writeObject(user);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** The saved user, or null when none is saved or it cannot be read. */
	public static User loadUser(String path) {
		if (!new File(path).isFile()) {
			return null;
		}
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(path))) {
			return (User) in.readObject();
		} catch (IOException | ClassNotFoundException e) {
			return null;
		}
	}

	public static boolean doesExisted(String dir, String name) {
		return new File(dir, name).exists();
	}

	/** The part after the last dot of the name in a path or URL, or "" without one. */
	public static String getFileExtension(String path) {
		String name = path.substring(path.lastIndexOf('/') + 1);
		int dot = name.lastIndexOf('.');
		return dot < 0 ? "" : name.substring(dot + 1);
	}
}
