/*
 * An empty class whose instances carry no data, so only the type itself matters.
 */
package tr.com.galvevo.events;

public class RefreshCampaignsEvent {}
