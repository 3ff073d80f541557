/*
 * An empty class with no fields or methods; its type is its only content.
 */
package tr.com.galvevo.events;

public class ThumbnailChachedEvent {}
