/*
 * Models one contact as name parts plus phone, e-mail and address arrays, and converts it to and
 * from vCard text with the ezvcard library. getContactFromVcard and getContactFromVcardString
 * build a contact from a parsed card, while getVcardString writes a 3.0 card from the name, phones
 * and e-mails; addresses are neither read nor written. isSamePerson requires equal names, then
 * asks hasMatchingFields about phones and then e-mails, and on a match returns a merged contact
 * from mergeContacts. isSame compares the written card text, whereas equals, hashCode and
 * compareTo look at the name alone, so two contacts with one name are equal whatever their
 * numbers.
 */
package tr.com.galvevo.contactmodel;

import ezvcard.Ezvcard;
import ezvcard.VCard;
import ezvcard.VCardVersion;
import ezvcard.parameters.EmailTypeParameter;
import ezvcard.parameters.TelephoneTypeParameter;
import ezvcard.types.EmailType;
import ezvcard.types.StructuredNameType;
import ezvcard.types.TelephoneType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Model class that represents system contacts
 */

public class Contact implements Serializable, Comparable<Contact> {
	
	private static final long serialVersionUID = -4144000550750821837L;
	/**
	 * Identifier fields are only copied in and out here; contacts built from vCards or by merging
	 * leave all four of _id, raw_contact_id, contact_ID and lookupKey null.
	 */
	private String _id;
	private String contact_ID;
	private String raw_contact_id;
	private String lookupKey;
	private String name;
	private String familyName;
	private String givenName;
	/**
	 * The three arrays are stored and returned as the same references the caller passes, and are
	 * null after the no-argument constructor.
	 */
	private ContactPhone[] phones;
	private ContactEmail[] emails;
	private Address[] addresses;
	public String getFamilyName() {
		return familyName;
	}

	public void setFamilyName(String familyName) {
		this.familyName = familyName;
	}

	public String getGivenName() {
		return givenName;
	}

	public void setGivenName(String givenName) {
		this.givenName = givenName;
	}

	/**
	 * Default constructor
	 */
	public Contact() {
		// _id, raw_contact_id and both name parts are left null here, while the arrays are set to
		// null rather than to empty arrays.
		setContact_ID("");
		setLookupKey("");
		setName("");
		setPhones(null);
		setEmails(null);
		setAddresses(null);
	}

	/**
	 * Constructor with arguments
	 * @param _id
	 * @param raw_contact_id
	 * @param contact_ID
	 * @param lookupKey
	 * @param name
	 * @param phones 
	 * @param emails 
	 * @param addresses 
	 */
	public Contact(String _id, String raw_contact_id, String contact_ID, String lookupKey,
				   String name, String familyName, String givenName, ContactPhone[] phones, ContactEmail[] emails, Address[] addresses) {
		set_id(_id);
		setRaw_contact_id(raw_contact_id);
		setContact_ID(contact_ID);
		setLookupKey(lookupKey);
		setName(name);
		setFamilyName(familyName);
		setGivenName(givenName);
		setPhones(phones);
		setEmails(emails);
		setAddresses(addresses);
	}

	/**
	 * @return the _id
	 */
	public String get_id() {
		return _id;
	}

	/**
	 * @param _id the _id to set
	 */
	public void set_id(String _id) {
		this._id = _id;
	}

	/**
	 * @return the raw_contact_id
	 */
	public String getRaw_contact_id() {
		return raw_contact_id;
	}

	/**
	 * @param raw_contact_id the raw_contact_id to set
	 */
	public void setRaw_contact_id(String raw_contact_id) {
		this.raw_contact_id = raw_contact_id;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return the phones
	 */
	public ContactPhone[] getPhones() {
		return phones;
	}

	/**
	 * @param phones the phones to set
	 */
	public void setPhones(ContactPhone[] phones) {
		this.phones = phones;
	}

	/**
	 * @return the emails
	 */
	public ContactEmail[] getEmails() {
		return emails;
	}

	/**
	 * @param emails the emails to set
	 */
	public void setEmails(ContactEmail[] emails) {
		this.emails = emails;
	}

	/**
	 * @return the addresses
	 */
	public Address[] getAddresses() {
		return addresses;
	}

	/**
	 * @param addresses the addresses to set
	 */
	public void setAddresses(Address[] addresses) {
		this.addresses = addresses;
	}

	/**
	 * @return the contact_ID
	 */
	public String getContact_ID() {
		return contact_ID;
	}

	/**
	 * @param contact_ID the contact_ID to set
	 */
	public void setContact_ID(String contact_ID) {
		this.contact_ID = contact_ID;
	}

	/**
	 * @return the lookupKey
	 */
	public String getLookupKey() {
		return lookupKey;
	}

	/**
	 * @param lookupKey the lookupKey to set
	 */
	public void setLookupKey(String lookupKey) {
		this.lookupKey = lookupKey;
	}
	
	/**
	 * Returns the merged contact if both have the same name and share a phone or e-mail, otherwise null.
	 */
	public Contact isSamePerson(Contact contact) {
		// Names must match exactly, case included; a null result means not the same person. Phones
		// are tried before e-mails, and either match produces the same merge, with this contact's
		// values taking precedence.
		Contact retContact=null;
		if(this.getName().equals(contact.getName())) {
			if(hasMatchingFields(this.getPhones(), contact.getPhones()))
				retContact = mergeContacts(this, contact);
			else if(hasMatchingFields(this.getEmails(), contact.getEmails()))
				retContact = mergeContacts(this, contact);
		}
		return retContact; 
	}
	
	/**
	 * 
	 * @param contact
	 * @return true if two contacts are same
	 */
	public boolean isSame(Contact contact) {
		// Sorting the lines makes the result independent of the order the properties are
		// written in, while each property's text still has to match.
		String[] thisOne= this.getVcardString().split("\r?\n");
		Arrays.sort(thisOne);
		
		String[] parameter = contact.getVcardString().split("\r?\n");
		Arrays.sort(parameter);
		
		return Arrays.equals(thisOne, parameter);		
	}

	/**
	 * Builds a new contact from the union of both contacts' e-mails, phones and addresses, each
	 * keyed by its exact string.
	 */
	private Contact mergeContacts(Contact contact1, Contact contact2) {
		HashMap<String, ContactEmail.EmailType> _myEmails = new HashMap<String, ContactEmail.EmailType>();
		HashMap<String, ContactPhone.PhoneType> _myPhones = new HashMap<String, ContactPhone.PhoneType>();
		HashMap<String, Address.AddressType> _myAddresses = new HashMap<String, Address.AddressType>();
		
		// contact1 goes in first, so within it a later duplicate overwrites an earlier one's type,
		// and its types win over contact2's for any shared string.
		for(ContactEmail email : contact1.getEmails())
			_myEmails.put(email.getEmail(), email.getEmailType());
		
		for(ContactPhone phone : contact1.getPhones())
			_myPhones.put(phone.getPhoneNumber(), phone.getPhoneType());
		
		for(Address address : contact1.getAddresses())
			_myAddresses.put(address.getAddress(), address.getAddressType());
		
		// Keys are compared exactly here, not by digits as in hasMatchingFields, so "555-0101" and
		// "5550101" both survive as separate phones.
		for(int i=0; i<contact2.getEmails().length; i++)
			if(_myEmails.get(contact2.getEmails()[i].getEmail())==null) {
				_myEmails.put(contact2.getEmails()[i].getEmail(), contact2.getEmails()[i].getEmailType());
			}
		
		for(int i=0; i<contact2.getPhones().length; i++)
			if(_myPhones.get(contact2.getPhones()[i].getPhoneNumber())==null) {
				_myPhones.put(contact2.getPhones()[i].getPhoneNumber(), contact2.getPhones()[i].getPhoneType());
			}
		
		for(int i=0; i<contact2.getAddresses().length; i++)
			if(_myAddresses.get(contact2.getAddresses()[i].getAddress())==null) {
				_myAddresses.put(contact2.getAddresses()[i].getAddress(), contact2.getAddresses()[i].getAddressType());
			}
		
		// The arrays are filled in HashMap iteration order, so the merged entries need not keep
		// either contact's original order.
		Iterator<String> itr = _myEmails.keySet().iterator();
		ContactEmail[] emails = new ContactEmail[_myEmails.size()];
		int i=0;
		while(itr.hasNext()) {
			String email = itr.next();
			emails[i] = new ContactEmail(email,_myEmails.get(email));
			i++;
		}
		
		itr = _myPhones.keySet().iterator();
		ContactPhone[] phones = new ContactPhone[_myPhones.size()];
		i=0;
		while(itr.hasNext()) {
			String phone = itr.next();
			phones[i] = new ContactPhone(phone,_myPhones.get(phone));
			i++;
		}
		
		itr = _myAddresses.keySet().iterator();
		Address[] addresses = new Address[_myAddresses.size()];
		i=0;
		while(itr.hasNext()) {
			String address = itr.next();
			addresses[i] = new Address(address,_myAddresses.get(address));
			i++;
		}
		
		// Name, family name and given name come only from contact1, and all identifiers are null.
		Contact contact = new Contact(null, null, null, null, contact1.getName(), contact1.getFamilyName(), contact1.getGivenName(), phones, emails, addresses);
		
		return contact;
	}

	/**
	 * Returns true when any entry of array2 matches one in array1; the runtime array type picks
	 * the phone or e-mail branch, and every other pair of arrays is treated as e-mails.
	 */
	public boolean hasMatchingFields(Object[] array1, Object[] array2) {
		boolean result=false;
		
		if((array1 instanceof ContactPhone[]) && (array2 instanceof ContactPhone[])) {
			HashMap<String, ContactPhone.PhoneType> myMap = new HashMap<String, ContactPhone.PhoneType>();
			ContactPhone.PhoneType value;
			ContactPhone phone;
			for(int i=0 ; i<array1.length ; i++) {
				phone = (ContactPhone)array1[i];
				// Phones are compared by digits only: "+90 (212) 555-0101" and "902125550101" both
				// reduce to "902125550101" and match.
				String afterRegexPhone = phone.getPhoneNumber().replaceAll("[^0-9]", "");
				myMap.put(afterRegexPhone, phone.getPhoneType());
			}
			for(int i=0; i<array2.length; i++) {
				phone = (ContactPhone)array2[i];
				value = myMap.get(phone.getPhoneNumber().replaceAll("[^0-9]", ""));
				// The type checked is array1's, so a shared number counts only when this side
				// lists it as CELL or HOME; a shared WORK or VOICE number does not.
				if(value != null && (value.equals(ContactPhone.PhoneType.CELL) || value.equals(ContactPhone.PhoneType.HOME)))
					result=true;
			}
		} else {
			HashMap<String, ContactEmail.EmailType> myMap = new HashMap<String, ContactEmail.EmailType>();
			ContactEmail email;
			for(int i=0 ; i<array1.length ; i++) {
				email = (ContactEmail)array1[i];
				// E-mails match only on the exact string, case included, and their types are
				// ignored.
				myMap.put(email.getEmail(), email.getEmailType());
			}
			for(int i=0; i<array2.length; i++) {
				email = (ContactEmail)array2[i];
				if(myMap.get(email.getEmail()) != null)
					result=true;
			}
		}

		return result;
	}
	
	public static Contact getContactFromVcard(VCard vCard) {
		List<ContactPhone> phones = new ArrayList<ContactPhone>();
		List<ContactEmail> emails = new ArrayList<ContactEmail>();
		List<Address> addresses = new ArrayList<Address>();
		// Only the formatted name and the family and given parts of the structured name are read.
		String name = vCard.getFormattedName().getValue();
		String familyName = vCard.getStructuredName().getFamily();
		String givenName = vCard.getStructuredName().getGiven();
		List<TelephoneType> telephoneList = vCard.getTelephoneNumbers();
		List<EmailType> emailList = vCard.getEmails();
		
		Iterator<TelephoneType> telItr = telephoneList.iterator();
		Iterator<EmailType> emailItr = emailList.iterator();
		
		while(telItr.hasNext()) {
			TelephoneType telephone =  telItr.next();
			String phoneType = telephone.getSubTypes().getType();
			// A missing type, or any type other than HOME, WORK, CELL or VOICE in any letter case,
			// falls back to VOICE; for example "fax" becomes VOICE and "cell" becomes CELL.
			if(phoneType == null || phoneType.isEmpty()) {
				phones.add(new ContactPhone(telephone.getText(), ContactPhone.PhoneType.VOICE));
			} else if(!phoneType.toUpperCase(Locale.ENGLISH).equals("HOME") && !phoneType.toUpperCase(Locale.ENGLISH).equals("WORK") && !phoneType.toUpperCase(Locale.ENGLISH).equals("CELL") && !phoneType.toUpperCase(Locale.ENGLISH).equals("VOICE")) {
				phones.add(new ContactPhone(telephone.getText(), ContactPhone.PhoneType.VOICE));	
			} else {
				// valueOf is reached only for the four names checked above, so PhoneType must
				// define HOME, WORK, CELL and VOICE.
				phones.add(new ContactPhone(telephone.getText(), ContactPhone.PhoneType.valueOf(phoneType.toUpperCase(Locale.ENGLISH))));
			}
		}
		
		while(emailItr.hasNext()) {
			EmailType email = emailItr.next();
			String emailType = email.getSubTypes().getType();
			// E-mails without a HOME or WORK type, in any letter case, become OTHER.
			if(emailType == null || emailType.isEmpty()) {
				emails.add(new ContactEmail(email.getValue(), ContactEmail.EmailType.OTHER));
			} else if(!emailType.equalsIgnoreCase("home") && !emailType.equalsIgnoreCase("work")) {
				emails.add(new ContactEmail(email.getValue(), ContactEmail.EmailType.OTHER));
			} else {
				emails.add(new ContactEmail(email.getValue(), ContactEmail.EmailType.valueOf(emailType.toUpperCase(Locale.ENGLISH))));
			}
		}
		
		// The address list is never filled, so a contact read from a vCard always has an empty
		// address array and null identifiers.
		return new Contact(null, null, null, null, name, familyName, givenName, phones.toArray(new ContactPhone[phones.size()]), emails.toArray(new ContactEmail[emails.size()]), addresses.toArray(new Address[addresses.size()]));
	}
	
	public static Contact getContactFromVcardString(String vcardString) {
		// Only the first card in the text is used; any later cards are ignored.
		VCard vCard = Ezvcard.parse(vcardString).first();
		return getContactFromVcard(vCard);
	}


	public String getVcardString() {
		String name = this.getName();
		ContactPhone[] phones = this.getPhones();
		ContactEmail[] emails = this.getEmails();
		
		StructuredNameType n = new StructuredNameType();
		n.setFamily(getFamilyName());
		n.setGiven(getGivenName());
		
		VCard vcard = new VCard();
		vcard.setStructuredName(n);
		vcard.setFormattedName(name);
		
		// The phone type's enum name is passed to TelephoneTypeParameter.valueOf as the card's
		// type.
		for(ContactPhone phone : phones) {
			vcard.addTelephoneNumber(phone.getPhoneNumber(), TelephoneTypeParameter.valueOf(phone.getPhoneType().toString()));
		}
		
		for(ContactEmail email : emails) {
			// Only WORK and HOME keep their type; every other e-mail is written with the INTERNET
			// type, so reading the card back gives OTHER.
			if(email.getEmailType() == ContactEmail.EmailType.WORK || email.getEmailType() == ContactEmail.EmailType.HOME)
				vcard.addEmail(email.getEmail(), EmailTypeParameter.valueOf(email.getEmailType().toString()));
			else
				vcard.addEmail(email.getEmail(), EmailTypeParameter.INTERNET);
		}
		
		// Addresses are not written, so isSame ignores them, and reading this text back always
		// yields an empty address array.
		return Ezvcard.write(vcard).version(VCardVersion.V3_0).go();
	}
	
	@Override
	public int compareTo(Contact another) {
		// Plain String ordering is case-sensitive, so "adam" sorts after "Zeynep".
		return this.getName().compareTo(another.getName());
	}

	@Override
	public boolean equals(Object o) {
		// Two contacts are equal when their names are equal, however their phones, e-mails or
		// identifiers differ.
		boolean flag = false;
		if(o != null && o instanceof Contact) {
			Contact contact = (Contact) o;
			if(this.getName().equals(contact.getName()))
				flag = true;
		}
		return flag;
	}

	@Override
	public int hashCode() {
		// From the name alone, as equals compares.
		return this.getName().hashCode();
	}

}
