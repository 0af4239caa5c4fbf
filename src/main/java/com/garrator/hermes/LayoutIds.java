/*
 * Copies the R.layout ids under camelCase names, e.g. about_credits becomes aboutCredits. Each
 * line names an R.layout field, so a layout that is renamed or removed stops this class from
 * compiling.
 */
package com.garrator.hermes;

public final class LayoutIds {
	/**
	 * Aliases for the generated layout resource ids.
	 */
	public static final int about = com.garrator.hermes.R.layout.about;
	/**
	 * Unlike the other id classes these are not in sorted order: aboutNotes comes before
	 * aboutLicense.
	 */
	public static final int aboutCredits = com.garrator.hermes.R.layout.about_credits;
	public static final int aboutInfo = com.garrator.hermes.R.layout.about_info;
	public static final int aboutNotes = com.garrator.hermes.R.layout.about_notes;
	public static final int aboutLicense = com.garrator.hermes.R.layout.about_license;
	/**
	 * The one name kept exactly as its resource, in snake_case.
	 */
	public static final int activity_main = com.garrator.hermes.R.layout.activity_main;
	public static final int cloudConfiguration = com.garrator.hermes.R.layout.cloud_configuration;
	public static final int colorPicker = com.garrator.hermes.R.layout.color_picker;
	public static final int eulaConfirm = com.garrator.hermes.R.layout.eula_confirm;
	public static final int fontPicker = com.garrator.hermes.R.layout.font_picker;
	public static final int getFxDriver = com.garrator.hermes.R.layout.get_fx_driver;
	public static final int help = com.garrator.hermes.R.layout.help;
	public static final int plainTextPicker = com.garrator.hermes.R.layout.plain_text_picker;
	public static final int postcardPicker = com.garrator.hermes.R.layout.postcard_picker;
	public static final int renameDialog = com.garrator.hermes.R.layout.rename_dialog;
	public static final int saveDialog = com.garrator.hermes.R.layout.save_dialog;
	public static final int uploadProgressDialog = com.garrator.hermes.R.layout.upload_progress_dialog;
}
