/*
 * Holds the plugin's translatable user-facing strings as public static fields. Eclipse NLS fills
 * them from a properties bundle when the class is first loaded. Each field's name is its key in
 * the bundle, so renaming a field means renaming the key as well. Callers read the fields
 * directly, and no instance is ever created.
 */
package com.ibm.etools.webtools.debug;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	/**
	 * Resolved as the base name of a properties resource in this package: messages.properties plus
	 * any locale variants.
	 */
	private static final String BUNDLE_NAME = "com.ibm.etools.webtools.debug.messages"; //$NON-NLS-1$

	/**
	 * These fields must stay without initializers, because NLS assigns them reflectively and an
	 * initializer could replace the loaded text. A field whose key is missing from the bundle gets
	 * a placeholder message instead of staying null.
	 */
	public static String FireclipsePlugin_A_file_at_;

	public static String FireclipsePlugin_Cannot_get_the_path_to_the_profile_directory;

	public static String FireclipsePlugin_Check_for_extensions_directory_at_;

	public static String FireclipsePlugin_check_that_directory_exists;

	public static String FireclipsePlugin_Could_not_install_eclipse_extension_in_Firefox_profile_at_;

	public static String FireclipsePlugin_Could_not_install_firebug_extension_in_Firefox_profile_at_;

	public static String FireclipsePlugin_Could_not_make_a_directory_for_Firefox_profiles_at_;

	public static String FireclipsePlugin_Created_new_file_;

	public static String FireclipsePlugin_directory_exists;

	public static String FireclipsePlugin_directory_is_;

	public static String FireclipsePlugin_Extensions_directory_exists__check_for_extensions;

	public static String FireclipsePlugin_Failed__see_log;

	public static String FireclipsePlugin_Failed_there_is_a_file_in_the_way_of_this_directory__;

	public static String FireclipsePlugin_Failed_to_create_default_launchable_URl_from_getWorkspaceURL;

	public static String FireclipsePlugin_Failed_to_create_directory_for_extension__;

	public static String FireclipsePlugin_FAILED_to_create_new_file_named_;

	public static String FireclipsePlugin_Failed_to_create_unzipped_subdirectory_;

	public static String FireclipsePlugin_Failed_to_create_URL_for_;

	public static String FireclipsePlugin_Failed_to_find_;

	public static String FireclipsePlugin_Failed_to_find__extensions__in_plugin_;

	public static String FireclipsePlugin_Failed_to_find_Firefox_profile_in_the__metadata_for_this_workspace;

	public static String FireclipsePlugin_Failed_to_find_launch_configuration_named_;

	public static String FireclipsePlugin_Failed_to_launch_browser_for_;

	public static String FireclipsePlugin_Failed_to_loadSavedState;

	public static String FireclipsePlugin_Failed_to_start_HTTP_server;

	public static String FireclipsePlugin_Failed_to_store_preferences;

	public static String FireclipsePlugin_Failed_to_unzip_;

	/**
	 * FireclipseLogger logs this, together with the exception, when an error dialog fails to open.
	 */
	public static String FireclipsePlugin_FireclipsePlugin_Failed_to_open_dialog_;

	public static String FireclipsePlugin_Firefox_extensions_directory_could_not_be_created_at_;

	public static String FireclipsePlugin_Firefox_Extensions_path_does_not_exist_at_;

	public static String FireclipsePlugin_Firefox_Extensions_path_exists_but_is_not_a_directory_at_;

	public static String FireclipsePlugin_Firefox_profile_is_ready;

	public static String FireclipsePlugin_Get_path_to_workspace_Firefox_Profile;

	public static String FireclipsePlugin_Installing_eclipse_Firefox_extension_at_;

	public static String FireclipsePlugin_Installing_Firebug_extension_at_;

	public static String FireclipsePlugin_Starting_Fireclipse_plugin__but_Firebug_is_not_installed_;

	public static String FireclipsePlugin_Unset;

	public static String FireclipsePlugin_unzip_entry_;

	public static String FireclipsePlugin_unzipped_;

	public static String FireclipsePlugin_unzipping_;

	public static String FireclipsePlugin_XPathDictionary_cannot_built_bundle_;

	public static String FireclipsePlugin_Unsupported_Firefox_Version_;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * The private constructor blocks instantiation, so all access goes through the static fields.
	 */
	private Messages() {
	}

	/**
	 * Declared after the static initializer but still filled by it, since NLS sets every public
	 * static String field reflectively and this one has no initializer of its own to run
	 * afterwards.
	 */
	public static String FireclipsePlugin_Firefox_requires_that_users_manually_enable_Firebug_and_Crossfire_extensions_restart_Firefox_close_it_and_try_again_;
}
