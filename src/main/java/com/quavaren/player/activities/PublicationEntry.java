package com.quavaren.player.activities;

/**
 * One issue's record in the publication index.
 */
final class PublicationEntry {
	
	int id;
	String edition;
	String name;
	String code;
	String date;
	String size;
	String title;
	String subtitle;
	int pageCount;
	int version;
	String description;
	String folder;
	/**
	 * 1 marks a single issue and 100 a bundle. Any other value is neither.
	 */
	int status;
	/**
	 * A locked issue opens only with a PIN equal to its id.
	 */
	boolean locked;
	String summary;
	String previewUrl;
	boolean downloaded;
	String kwd;
	String disclaimer;
	String label;
	String productId;
	boolean free;
	int itemCount;
	String thumbnail;
	String issueKey;
	boolean hidden;
	/** 1 a page edition, 2 an HTML edition. */
	int kind;
	String project;
	/** The edition XML's path, or an HTML edition's address. */
	String url;
	String loginUrl;
	boolean bundled;
	boolean incomplete;
	/** A bought issue's purchase, as the store reported it. */
	String purchaseData;
	String signature;
	
	final PublicationIndex owner;

	PublicationEntry(final PublicationIndex owner) {

		this.owner = owner;

	}


	final boolean isSingleIssue() {

		return status == 1;

	}

	final boolean isBundle() {

		return status == 100;

	}

	final boolean isSingleOrBundle() {

		return isSingleIssue() || isBundle();

	}

}
