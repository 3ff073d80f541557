/*
 * Immutable value holding the address text and an AddressType. Java serialization writes the enum
 * by its constant name, so renaming a constant breaks reading stored objects.
 */
package tr.com.galvevo.contactmodel;

import java.io.Serializable;

/**
 * A postal address of a contact with its type.
 */
public class Address implements Serializable {

	private static final long serialVersionUID = 1L;

	public enum AddressType {
		HOME, WORK, OTHER
	}

	private String address;
	private AddressType addressType;

	public Address(String address, AddressType addressType) {
		this.address = address;
		this.addressType = addressType;
	}

	public String getAddress() {
		return address;
	}

	public AddressType getAddressType() {
		return addressType;
	}
}
