/*
 * Carries a search's Result from BaseEvent together with its query text, so a handler can tell
 * which search answered.
 */
package tr.com.galvevo.events;

import tr.com.galvevo.dtos.Result;

/**
 * Search outcome with the query it was made for.
 */
public class SearchFileEvent extends BaseEvent {

	private String query;

	public SearchFileEvent(Result result, String query) {
		super(result);
		setQuery(query);
	}

	public String getQuery() {
		return query;
	}

	public void setQuery(String query) {
		this.query = query;
	}

}
