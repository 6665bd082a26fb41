/* Stand-in for the Jazz team server SDK, which can't be had here: only the members the web app calls. */
package com.ibm.team.jfs.sdk.samples.hellojfs.internal;

/** The application's start-up state, as the host sets it. */
public final class AppInitializer {

	public static volatile boolean isSetupComplete = false;
	public static volatile boolean isUpgradeInProgress = false;
	public static volatile boolean isUpgradeFailed = false;
	public static volatile boolean isUserRegistrySwitched = false;
	public static volatile boolean isNewLaunch = false;

	private AppInitializer() {
	}
}
