/*
 * Copies the R.id view ids under mostly camelCase names, kept in ASCII order so each new id has
 * one sorted place. An id is shared across layouts, and findViewById returns null when no view
 * with that id is in the hierarchy searched. Each line names an R.id field, so a view id that is
 * renamed or removed in the layouts stops this class from compiling.
 */
package com.garrator.hermes;

public final class ViewIds {
	/**
	 * Aliases for the generated view id resource ids.
	 */
	public static final int abortedText = com.garrator.hermes.R.id.abortedText;
	public static final int aboutInfoButton = com.garrator.hermes.R.id.aboutInfoButton;
	/**
	 * The seek bars named after alpha, blue, green and red sort apart, because the list follows
	 * names, not meaning.
	 */
	public static final int alphaSeekBar = com.garrator.hermes.R.id.alphaSeekBar;
	public static final int blueSeekBar = com.garrator.hermes.R.id.blueSeekBar;
	/**
	 * One of five names kept exactly as their resource names, underscore included:
	 * button_register, spinner_language and the three testfield_ ids.
	 */
	public static final int button_register = com.garrator.hermes.R.id.button_register;
	public static final int bytesProgressBar = com.garrator.hermes.R.id.bytesProgressBar;
	public static final int charterWebView = com.garrator.hermes.R.id.charterWebView;
	public static final int cloudConnectButton = com.garrator.hermes.R.id.cloudConnectButton;
	public static final int colorPreview = com.garrator.hermes.R.id.colorPreview;
	public static final int completedText = com.garrator.hermes.R.id.completedText;
	public static final int eulaAcceptButton = com.garrator.hermes.R.id.eulaAcceptButton;
	public static final int eulaDeclineButton = com.garrator.hermes.R.id.eulaDeclineButton;
	public static final int eulaWebView = com.garrator.hermes.R.id.eulaWebView;
	public static final int failedText = com.garrator.hermes.R.id.failedText;
	public static final int filesProgressBar = com.garrator.hermes.R.id.filesProgressBar;
	public static final int fontBoldButton = com.garrator.hermes.R.id.fontBoldButton;
	public static final int fontColorButton = com.garrator.hermes.R.id.fontColorButton;
	public static final int fontConfirmButton = com.garrator.hermes.R.id.fontConfirmButton;
	public static final int fontItalicButton = com.garrator.hermes.R.id.fontItalicButton;
	public static final int fontList = com.garrator.hermes.R.id.fontList;
	public static final int fontPreviewText = com.garrator.hermes.R.id.fontPreviewText;
	public static final int fontSizeSpinner = com.garrator.hermes.R.id.fontSizeSpinner;
	public static final int fxDriverButton = com.garrator.hermes.R.id.fxDriverButton;
	public static final int fxDriverPrompt = com.garrator.hermes.R.id.fxDriverPrompt;
	public static final int greenSeekBar = com.garrator.hermes.R.id.greenSeekBar;
	public static final int helpChapterScroll = com.garrator.hermes.R.id.helpChapterScroll;
	public static final int helpContentLayout = com.garrator.hermes.R.id.helpContentLayout;
	public static final int helpHomeButton = com.garrator.hermes.R.id.helpHomeButton;
	public static final int helpNextButton = com.garrator.hermes.R.id.helpNextButton;
	public static final int helpPrevButton = com.garrator.hermes.R.id.helpPrevButton;
	public static final int helpTitle = com.garrator.hermes.R.id.helpTitle;
	public static final int helpTocLayout = com.garrator.hermes.R.id.helpTocLayout;
	public static final int helpTocScroll = com.garrator.hermes.R.id.helpTocScroll;
	public static final int helpWebView = com.garrator.hermes.R.id.helpWebView;
	/**
	 * notStartedText, inProgressText, completedText, failedText and abortedText are spread through
	 * the list by the same sorting rule.
	 */
	public static final int inProgressText = com.garrator.hermes.R.id.inProgressText;
	public static final int licenseLayout = com.garrator.hermes.R.id.licenseLayout;
	public static final int notStartedText = com.garrator.hermes.R.id.notStartedText;
	public static final int pickerRoot = com.garrator.hermes.R.id.pickerRoot;
	public static final int plainTextField = com.garrator.hermes.R.id.plainTextField;
	public static final int plainTextOkButton = com.garrator.hermes.R.id.plainTextOkButton;
	public static final int postcardList = com.garrator.hermes.R.id.postcardList;
	public static final int redSeekBar = com.garrator.hermes.R.id.redSeekBar;
	public static final int renameCancelButton = com.garrator.hermes.R.id.renameCancelButton;
	public static final int renameNameField = com.garrator.hermes.R.id.renameNameField;
	public static final int renameOkButton = com.garrator.hermes.R.id.renameOkButton;
	public static final int saveCancelButton = com.garrator.hermes.R.id.saveCancelButton;
	public static final int saveNameField = com.garrator.hermes.R.id.saveNameField;
	public static final int saveOkButton = com.garrator.hermes.R.id.saveOkButton;
	public static final int spinner_language = com.garrator.hermes.R.id.spinner_language;
	/**
	 * These keep the testfield_ prefix of their resource names; renaming either side alone breaks
	 * the reference.
	 */
	public static final int testfield_email = com.garrator.hermes.R.id.testfield_email;
	public static final int testfield_firstname = com.garrator.hermes.R.id.testfield_firstname;
	public static final int testfield_surname = com.garrator.hermes.R.id.testfield_surname;
	public static final int totalFilesText = com.garrator.hermes.R.id.totalFilesText;
}
