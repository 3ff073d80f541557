/*
 * A campaign's name, read and written by Gson through @Expose, on top of what BaseEntityDto
 * provides.
 */
package tr.com.galvevo.model;

import com.google.gson.annotations.Expose;

import tr.com.galvevo.dtos.BaseEntityDto;

/**
 * A campaign the user has or may buy; its id is what PURCHASE_CAMPAIGN takes.
 */
public class Campaign extends BaseEntityDto {
	@Expose
	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
