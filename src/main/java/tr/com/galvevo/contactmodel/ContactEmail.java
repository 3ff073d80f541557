/*
 * Immutable pair of e-mail text and an EmailType, set only by the constructor. Serialization
 * stores the type by its constant name, so renaming one breaks stored copies.
 */
package tr.com.galvevo.contactmodel;

import java.io.Serializable;

/**
 * An e-mail address of a contact with its type.
 */
public class ContactEmail implements Serializable {

	private static final long serialVersionUID = 1L;

	public enum EmailType {
		HOME, WORK, OTHER
	}

	private String email;
	private EmailType emailType;

	public ContactEmail(String email, EmailType emailType) {
		this.email = email;
		this.emailType = emailType;
	}

	public String getEmail() {
		return email;
	}

	public EmailType getEmailType() {
		return emailType;
	}
}
