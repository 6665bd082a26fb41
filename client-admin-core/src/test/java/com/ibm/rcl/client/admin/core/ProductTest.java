/*
 * Borrows a product holding two features: one already borrowed with a later expiry, and one the
 * server refuses. The test checks the overall message, the per-feature error codes in feature
 * order, and that neither feature nor the product changes its borrowed state.
 */
package com.ibm.rcl.client.admin.core;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/**
 * Runs against the licence server stand-in of stubs/borrow_jni, which refuses every borrow.
 */
class ProductTest {

	/**
	 * Builds a feature of the default vendor daemon. expiryDate is null for a feature not yet
	 * borrowed.
	 */
	private static Feature feature(String name, boolean borrowed, String expiryDate) {
		Feature feature = new Feature();
		feature.setName(name);
		feature.setDaemon(Constants.DEFAULT_VENDOR_DAEMON);
		feature.setBorrowed(borrowed);
		feature.setExpiryDate(expiryDate);
		return feature;
	}

	@Test
	void aRefusedFeatureFailsTheBorrowAndLeavesTheFeatureBorrowedLongerAsItWas() {
		Product product = new Product();
		product.setName("Example Change Tracker");
		Feature borrowedLonger = feature("ex_requirements_editor", true, "31-Dec-2099");
		Feature refused = feature("ex_change_tracker", false, null);
		product.addFeature(borrowedLonger);
		product.addFeature(refused);

		// The requested date, 01-Jun-2099, is before the held 31-Dec-2099. The first feature
		// therefore reports BORROW_ALREADYDONE_LONGER and keeps its date.
		BorrowStatus status = product.borrow("01-Jun-2099");

		assertEquals("LM_NOBORROWSUPP", status.getErrmsg());
		assertArrayEquals(new String[] { "BORROW_ALREADYDONE_LONGER", "LM_NOBORROWSUPP" }, status.getFeatureErrorCodes());
		assertTrue(borrowedLonger.isBorrowed());
		assertEquals("31-Dec-2099", borrowedLonger.getExpiryDate());
		assertFalse(refused.isBorrowed());
		assertFalse(product.isBorrowed());
	}
}
