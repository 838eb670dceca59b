/*
 * Stand-in for the outside mapping SDK's EMail: a small working replacement,
 * written from the project's callers. An e-mail task: recipient, subject and text.
 */
package com.valmeto.powercenter.sdk.mapfwk.core;

public class EMail extends Task {
	private final String emailUser;
	private final String subject;
	private final String text;

	public EMail(String name, String businessName, String description, String emailUser, String subject,
			String text) {
		super(name, businessName, description);
		this.emailUser = emailUser;
		this.subject = subject;
		this.text = text;
	}

	public String getEmailUser() {
		return emailUser;
	}

	public String getSubject() {
		return subject;
	}

	public String getText() {
		return text;
	}

	@Override
	public String getTaskType() {
		return "Email";
	}
}
