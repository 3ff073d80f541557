/*
 * Holds one user action record: Gson-exposed fields, plain accessors, and getEventString, which
 * turns the record into a one-line sentence. That sentence is always the file name, a space, and a
 * phrase picked by the action. The phrase comes from one of two sources, chosen once per call.
 * When ServiceUtil.baseUrl contains a fixed substring, the phrase is a hard-coded Turkish literal.
 * Otherwise it is an Android string resource read through the activity from
 * ApplicationUtil.getActivity(). So the resource branch needs that activity to be available
 * whenever the method runs.
 */
package tr.com.galvevo.dtos;

import android.app.Activity;

import com.google.gson.annotations.Expose;

import java.util.Date;

import tr.com.galvevo.androidcore.R;
import tr.com.galvevo.enums.UserEventAction;
import tr.com.galvevo.util.ApplicationUtil;
import tr.com.galvevo.util.ServiceUtil;

//<p> Model class for UserEvent </p> <br/> <br/>
public class UserEvent {
	@Expose
	private long id;
	@Expose
	private Date eventDate;
	@Expose
	private UserEventAction action;
	/**
	 * fileId and fileSize are boxed Long, so they stay null when the payload omits them; id is a
	 * primitive long and defaults to 0 instead.
	 */
	@Expose
	private Long fileId;
	@Expose
	private String fileName;
	@Expose
	private Long fileSize;
	@Expose
	private String oldFileName;
	@Expose
	private String newFolderName;

	//<p> Return id value. </p> <br/>
	public long getId() {
		return id;
	}
	//<p> Set id.</p> <br/>
	public void setId(long id) {
		this.id = id;
	}
	//<p> Return action value. </p> <br/>
	public UserEventAction getAction() {
		return action;
	}
	//<p> Set action.</p> <br/>
	public void setAction(UserEventAction action) {
		this.action = action;
	}
	//<p> Return fileId value. </p> <br/>
	public Long getFileId() {
		return fileId;
	}
	//<p> Set fileId.</p> <br/>
	public void setFileId(Long fileId) {
		this.fileId = fileId;
	}
	//<p> Return eventDate value. </p> <br/>
	public Date getEventDate() {
		return eventDate;
	}
	//<p> Set eventDate.</p> <br/>
	public void setEventDate(Date eventDate) {
		this.eventDate = eventDate;
	}
	//<p> Return fileName value. </p> <br/>
	public String getFileName() {
		return fileName;
	}
	//<p> Set fileName.</p> <br/>
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	//<p> Return fileSize value. </p> <br/>
	public Long getFileSize() {
		return fileSize;
	}
	//<p> Set fileSize.</p> <br/>
	public void setFileSize(Long fileSize) {
		this.fileSize = fileSize;
	}
	//<p> Return oldFileName value. </p> <br/>
	public String getOldFileName() {
		return oldFileName;
	}
	//<p> Set oldFileName.</p> <br/>
	public void setOldFileName(String oldFileName) {
		this.oldFileName = oldFileName;
	}
	//<p> Return newFolderName value. </p> <br/>
	public String getNewFolderName() {
		return newFolderName;
	}
	//<p> Set newFolderName.</p> <br/>
	public void setNewFolderName(String newFolderName) {
		this.newFolderName = newFolderName;
	}
	//<p> Returns a readable description of this event </p> <br/>
	public String getEventString(){
		// Starts empty, so an action with no matching case makes the method return "".
		String returnString = "";
		// Fetched before the switch but used only in the resource branches; if it is null, those
		// branches throw NullPointerException when calling getString.
		Activity activity = ApplicationUtil.getActivity();
		boolean isAvea = false;
		// Checked once so that every case below picks the same source, either literals or
		// resources, for the whole call.
		if(ServiceUtil.baseUrl.contains("avea")){
			isAvea = true;
		}
		// A null action makes this enum switch throw NullPointerException before any case runs.
		switch (getAction()) {		
		case CREATE_FOLDER:
			if(isAvea){
				// Example: with file name "Docs" the result is "Docs " followed by the literal; a
				// null file name yields "null " followed by the literal, because string
				// concatenation prints null as "null".
				returnString = getFileName() + " " + "klasörü oluşturuldu.";
			}else{
				returnString = getFileName() + " "+activity.getString(R.string.create_folder_string);
			}
			break;
		case COPY_FILE:
			if(isAvea){
				returnString = getFileName() + " "+"dosyası kopyalandı.";
			}else{
				returnString = getFileName() + " "+ activity.getString(R.string.copy_file_string);
			}
			break;
		case COPY_FOLDER:
			if(isAvea){
				returnString = getFileName() + " "+"klasörü kopyalandı.";
			}else{
				returnString = getFileName() + " "+ activity.getString(R.string.copy_folder_string);
			}
			break;
		case RENAME_FILE:
			if(isAvea){
				// The two pieces are constant literals, so the compiler joins them into one string
				// and the result matches a single literal.
				returnString = getFileName() + " "+"dosyasının ismi degişti" + "rildi.";
			}else{
				returnString = getFileName() + " "+ activity.getString(R.string.rename_file_string);
			}
			break;
		case RENAME_FOLDER:
			if(isAvea){
				returnString = getFileName() + " "+"klasörünün ismi değişti" + "rildi.";
			}else{
				returnString = getFileName() + " "+activity.getString(R.string.rename_folder_string);
			}
			break;
		case MOVE_FOLDER:
			if(isAvea){
				returnString = getFileName() + " "+"klasörü taşındı.";
			}else{
				returnString = getFileName() + " "+activity.getString(R.string.move_folder_string);
			}
			break;
		case MOVE_FILE:
			if(isAvea){
				returnString = getFileName() + " "+"dosyası taşındı.";
			}else{
				returnString = getFileName() + " "+activity.getString(R.string.move_file_string);
			}
			break;
		case REMOVE_FOLDER:
			if(isAvea){
				// File and folder actions use separate phrases, so the action, not fileId or
				// fileSize, decides which wording is used.
				returnString = getFileName() + " "+"klasörü geri dönüşüm kutusuna atıldı.";
			}else{
				returnString = getFileName() + " "+activity.getString(R.string.remove_folder_string);
			}
			break;
		case REMOVE_FILE:
			if(isAvea){
				returnString = getFileName() + " "+"dosyası geri dönüşüm kutusuna atıldı.";
			}else{
				returnString = getFileName() + " "+activity.getString(R.string.remove_file_string);
			}
			break;
		case DELETE_PERMANENTLY_FOLDER:
			if(isAvea){
				returnString = getFileName() + " "+"klasörü silindi.";
			}else{
				returnString = getFileName() + " "+activity.getString(R.string.delete_permanently_folder_string);
			}
			break;
		case DELETE_PERMANENTLY_FILE:
			if(isAvea){
				returnString = getFileName() + " "+"dosyası silindi.";
			}else{
				returnString = getFileName() + " "+activity.getString(R.string.delete_permanently_file_string);
			}
			break;
		case RECOVER_FILE:
			if(isAvea){
				returnString = getFileName() + " "+"dosyası geri yüklendi.";
			}else{
				returnString = getFileName() + " "+activity.getString(R.string.recover_file_string);
			}
			break;
		case RECOVER_FOLDER:
			if(isAvea){
				returnString = getFileName() + " "+"klasörü geri yüklendi.";
			}else{
				returnString = getFileName() + " "+activity.getString(R.string.recover_folder_string);
			}
			break;
		case CREATE_BACKUP:
			if(isAvea){
				returnString = getFileName() + " "+"dosyası yedeklendi.";
			}else{
				returnString = getFileName() + " "+activity.getString(R.string.create_backup_string);
			}
			break;
		case UPLOAD_FILE:
			if(isAvea){
				returnString = getFileName() + " "+"dosyası yüklendi.";
			}else{
				returnString = getFileName() + " "+activity.getString(R.string.upload_file_string);
			}
			break;
		case DOWNLOAD_FILE:
			if(isAvea){
				returnString = getFileName() + " "+"dosyası indirildi.";
			}else{
				returnString = getFileName() + " "+activity.getString(R.string.download_file_string);
			}
			break;
		case DOWNLOAD_FOLDER:
			if(isAvea){
				returnString = getFileName() + " "+"klasörü indirildi.";
			}else{
				returnString = getFileName() + " "+activity.getString(R.string.download_folder_string);
			}
			break;
		case SHARE_FILE:
			if(isAvea){
				returnString = getFileName() + " "+"dosyası paylaşıldı.";
			}else{
				returnString = getFileName() + " "+activity.getString(R.string.share_file_string);
			}
			break;
		case SHARE_FOLDER:
			if(isAvea){
				returnString = getFileName() + " "+"klasörü paylaşıldı.";
			}else{
				returnString = getFileName() + " "+activity.getString(R.string.share_folder_string);
			}
			break;

		// Actions without a case here leave returnString empty, so any new UserEventAction value
		// needs its own case to produce text.
		default:
			break;
		}
		// Never null: every path assigns a concatenation or keeps the initial empty string.
		return returnString;
	}	
}
