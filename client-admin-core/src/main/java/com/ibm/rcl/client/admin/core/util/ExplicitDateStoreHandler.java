/*
 * Keeps a properties file that maps each explicitly borrowed product name to its borrow date,
 * stored under the directory taken from the eclipse.home.location system property. The shared
 * instance from getExplicitDateStoreHandler offers count, add, lookup and remove. Each of these
 * resolves the static directory on first use and loads the whole file; add and remove then write
 * the whole table back. Every operation needs the file to already be a readable, writable regular
 * file. Otherwise it does nothing or returns 0 or null, and I/O errors are logged instead of
 * thrown.
 */
package com.ibm.rcl.client.admin.core.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

import org.apache.log4j.Logger;

public class ExplicitDateStoreHandler {
	/**
	 * Directory string resolved once and then shared by all calls for the life of the class.
	 */
	private static String explicitBorrowDateStoreLocation;

	private static final String ExplicitBorrowDateStoreFileName = "ExplicitDateStore.properties";

	private static ExplicitDateStoreHandler locator;

	public static ExplicitDateStoreHandler getExplicitDateStoreHandler() {
		if (locator == null) {

			locator = new ExplicitDateStoreHandler();

		}
		return locator;

	}

	/**
	 * Drops the first six characters of the property value, so a nine-character value leaves its
	 * last three. The property must be set and be at least six characters long.
	 */
	private String getBorrowExplicitBorrowDateStore() {
		String explicitBorrowDateStoreLocation = System
				.getProperty("eclipse.home.location");

		return explicitBorrowDateStoreLocation.substring(6);

	}

	/**
	 * The stream is closed even when load throws, and the exception still propagates to the
	 * caller.
	 */
	private static void loadFrom(Properties prop, File file) throws IOException {
		FileInputStream in = new FileInputStream(file);
		try {
			prop.load(in);
		} finally {
			in.close();
		}
	}

	/**
	 * Rewrites the file from scratch with the comment as a header line, so the table passed in
	 * must hold every entry that should remain.
	 */
	private static void storeTo(Properties prop, File file, String comment) throws IOException {
		FileOutputStream out = new FileOutputStream(file);
		try {
			prop.store(out, comment);
		} finally {
			out.close();
		}
	}

	/**
	 * Counts stored products as the number of keys; a file with the two lines A=x and B=y gives 2.
	 * Here the path is the directory followed directly by the file name.
	 */
	public int getTotalProductsExplicitlyBorrowed() {

		if (explicitBorrowDateStoreLocation == null) {
			explicitBorrowDateStoreLocation = getBorrowExplicitBorrowDateStore();
		}
		File explicitBorrowStoreFile = new File(explicitBorrowDateStoreLocation
				+ ExplicitBorrowDateStoreFileName);
		Properties prop = new Properties();
		try {

			if (explicitBorrowStoreFile.isFile()
					&& (explicitBorrowStoreFile.canRead())
					&& (explicitBorrowStoreFile.canWrite())) {
				loadFrom(prop, explicitBorrowStoreFile);

				return prop.size();
			} else {
				return 0;
			}
		} catch (FileNotFoundException ef) {
			Logger.getLogger(getClass().getName()).error(
					"FileNotFoundException has occuredwhen getTotalProductsExplicitlyBorrowed"
							+ explicitBorrowStoreFile.getAbsolutePath() + ": "
							+ ef.getMessage());

		} catch (IOException eg) {
			Logger.getLogger(getClass().getName())
					.error(
							"FileNotFoundException has occuredwhen getTotalProductsExplicitlyBorrowed"
									+ explicitBorrowStoreFile.getAbsolutePath()
									+ ": " + eg.getMessage());

		}

		return 0;
	}

	/**
	 * Stores or overwrites the date for productName. Here the path puts File.separator between the
	 * directory and the file name. A missing file raises a FileNotFoundException that the catch
	 * below logs, so this method never creates the file.
	 */
	public void addExplicitDateForProduct(String productName, String dateOfBorrow) {

		if (explicitBorrowDateStoreLocation == null) {
			explicitBorrowDateStoreLocation = getBorrowExplicitBorrowDateStore();
		}
		File explicitBorrowStoreFile = new File(explicitBorrowDateStoreLocation
				+ File.separator + ExplicitBorrowDateStoreFileName);
		Properties prop = new Properties();
		try {
			if (!explicitBorrowStoreFile.exists()) {
				throw new FileNotFoundException(
						"The expected file: "
								+ ExplicitBorrowDateStoreFileName
								+ "is not present at the prescribed folder: "
								+ explicitBorrowDateStoreLocation);

			}
			if (explicitBorrowStoreFile.isFile()
					&& (explicitBorrowStoreFile.canRead())
					&& (explicitBorrowStoreFile.canWrite())) {
				loadFrom(prop, explicitBorrowStoreFile);
				prop.put(productName, dateOfBorrow);
				storeTo(prop, explicitBorrowStoreFile,
						"New Borrow");
			}
		} catch (FileNotFoundException ef) {
			Logger.getLogger(getClass().getName()).error(
					"FileNotFoundException has occuredwhen addExplicitDateForProduct"
							+ explicitBorrowStoreFile.getAbsolutePath() + ": "
							+ ef.getMessage());

		} catch (IOException eg) {
			Logger.getLogger(getClass().getName())
					.error(
							"FileNotFoundException has occuredwhen addExplicitDateForProduct"
									+ explicitBorrowStoreFile.getAbsolutePath()
									+ ": " + eg.getMessage());

		}

	}

	/**
	 * Returns null when the product has no entry or when the file is not a usable regular file.
	 */
	public String getExplicitDateForProduct(String productName) {
		String explcitDate = null;

		if (explicitBorrowDateStoreLocation == null) {
			explicitBorrowDateStoreLocation = getBorrowExplicitBorrowDateStore();
		}
		File explicitBorrowStoreFile = new File(explicitBorrowDateStoreLocation
				+ ExplicitBorrowDateStoreFileName);
		Properties prop = new Properties();
		try {

			if (explicitBorrowStoreFile.isFile()
					&& (explicitBorrowStoreFile.canRead())
					&& (explicitBorrowStoreFile.canWrite())) {
				loadFrom(prop, explicitBorrowStoreFile);

				explcitDate = (String) prop.get(productName);
			}
		} catch (FileNotFoundException ef) {
			Logger.getLogger(getClass().getName()).error(
					"FileNotFoundException has occuredwhen getExplicitDateForProduct"
							+ explicitBorrowStoreFile.getAbsolutePath() + ": "
							+ ef.getMessage());

		} catch (IOException eg) {
			Logger.getLogger(getClass().getName())
					.error(
							"FileNotFoundException has occuredwhen getExplicitDateForProduct"
									+ explicitBorrowStoreFile.getAbsolutePath()
									+ ": " + eg.getMessage());

		}

		return explcitDate;

	}

	/**
	 * Removing a name that has no entry leaves the table unchanged, yet the file is still
	 * rewritten with the New Return comment.
	 */
	public void removeExplicitDateForProduct(String productName) {

		if (explicitBorrowDateStoreLocation == null) {
			explicitBorrowDateStoreLocation = getBorrowExplicitBorrowDateStore();
		}
		File explicitBorrowStoreFile = new File(explicitBorrowDateStoreLocation
				+ ExplicitBorrowDateStoreFileName);
		Properties prop = new Properties();
		try {

			if (explicitBorrowStoreFile.isFile()
					&& (explicitBorrowStoreFile.canRead())
					&& (explicitBorrowStoreFile.canWrite())) {
				loadFrom(prop, explicitBorrowStoreFile);
				prop.remove(productName);
				storeTo(prop, explicitBorrowStoreFile,
						"New Return");
			}
		} catch (FileNotFoundException ef) {
			Logger.getLogger(getClass().getName()).error(
					"FileNotFoundException has occuredwhen removeExplicitDateForProduct"
							+ explicitBorrowStoreFile.getAbsolutePath() + ": "
							+ ef.getMessage());

		} catch (IOException eg) {
			Logger.getLogger(getClass().getName())
					.error(
							"FileNotFoundException has occuredwhen removeExplicitDateForProduct"
									+ explicitBorrowStoreFile.getAbsolutePath()
									+ ": " + eg.getMessage());

		}

	}

}
