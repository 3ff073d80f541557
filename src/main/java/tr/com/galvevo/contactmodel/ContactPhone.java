/*
 * Immutable pair of a number and its PhoneType, set only by the constructor. Serialization writes
 * the type by its constant name, so renaming a constant breaks old serialized copies. The number
 * is kept exactly as given.
 */
package tr.com.galvevo.contactmodel;

import java.io.Serializable;

/**
 * A phone number of a contact with its type. The type names are the vCard TEL types that
 * Contact writes and reads.
 */
public class ContactPhone implements Serializable {

	private static final long serialVersionUID = 1L;

	public enum PhoneType {
		HOME, CELL, WORK, VOICE
	}

	private String phoneNumber;
	private PhoneType phoneType;

	public ContactPhone(String phoneNumber, PhoneType phoneType) {
		this.phoneNumber = phoneNumber;
		this.phoneType = phoneType;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public PhoneType getPhoneType() {
		return phoneType;
	}
}
