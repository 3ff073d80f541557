/*
 * Describes each remote endpoint as one constant holding a relative URL path, an ordered list of
 * parameter names with the Java types their values should have, the HTTP method and the class the
 * response is expected to map to. Callers read these four values through the getters to build and
 * decode a request. A null parameter array means the endpoint takes no named parameters, and a
 * null return type appears where no response class is declared. The setters are public, and enum
 * constants are single shared instances, so any change made through them is seen by every user of
 * that constant in the process.
 */
package tr.com.galvevo.enums;

import java.io.InputStream;
import java.util.Date;

import org.apache.http.entity.mime.content.FileBody;

import tr.com.galvevo.dtos.Backup;
import tr.com.galvevo.dtos.CampaignResult;
import tr.com.galvevo.dtos.Client;
import tr.com.galvevo.dtos.PublicShare;
import tr.com.galvevo.dtos.UserEvent;
import tr.com.galvevo.model.Campaign;
import tr.com.galvevo.model.NimbusFile;
import tr.com.galvevo.model.ParameterNameType;
import tr.com.galvevo.model.User;

/**
 * NimbusService enum for service context
 *
 */
public enum NimbusService {
	
	GET_TICKET("/devices/getticket", new ParameterNameType[] { new ParameterNameType("username", String.class),
            new ParameterNameType("password", String.class), new ParameterNameType("client", Client.class) } ,
            HttpMethod.POST, String.class),
	/**
	 * Takes the same three parameters and returns the same type as GET_TICKET; only the path
	 * differs.
	 */
	GET_TICKET_AVEA("/devices/avea/login", new ParameterNameType[] { new ParameterNameType("username", String.class),
            new ParameterNameType("password", String.class), new ParameterNameType("client", Client.class) } ,
			HttpMethod.POST, String.class),
	/**
	 * Takes the ticket String alongside the username and Client, and maps the response to a User.
	 */
	LOGIN_WITH_TICKET("/devices/loginwithticket", new ParameterNameType[] { new ParameterNameType("username", String.class),
            new ParameterNameType("ticket", String.class), new ParameterNameType("client", Client.class) }
			, HttpMethod.POST, User.class),
	/**
	 * One of two entries with a null parameter array, so it carries no authenticityToken, which
	 * nearly every other entry lists last.
	 */
	GET_TOKEN("/getToken", null
			, HttpMethod.GET, String.class),
	/**
	 * The return type is null here, as it is for FILE_UPLOAD_CHUNK.
	 */
	LOGOUT("/logout", new ParameterNameType[] { new ParameterNameType("authenticityToken", String.class)},
			HttpMethod.GET, null),
	GET_LIST_ACTIVE("/file/listActive", new ParameterNameType[] { new ParameterNameType("folderId", Long.class),
			new ParameterNameType("authenticityToken", String.class) }, HttpMethod.GET, NimbusFile[].class),
	FILE_SEARCH("/file/search", new ParameterNameType[] { new ParameterNameType("query", String.class),
			new ParameterNameType("authenticityToken", String.class) } ,HttpMethod.GET, NimbusFile[].class),
	FILE_RENAME("/file/rename", new ParameterNameType[] { new ParameterNameType("fileId", Long.class),
			new ParameterNameType("newName", String.class), new ParameterNameType("authenticityToken", String.class) },
			HttpMethod.GET, NimbusFile.class),
	/**
	 * Although named for deletion, the path is /file/trash, and Object.class leaves the response
	 * unmapped to any specific class.
	 */
	FILE_DELETE("/file/trash", new ParameterNameType[] { new ParameterNameType("fileId", Long.class),
			new ParameterNameType("authenticityToken", String.class) },HttpMethod.GET, Object.class),
	/**
	 * Has six parameters, the most of any entry, and uses a Date for endDate.
	 */
	FILE_SHARE("/file/share/public", new ParameterNameType[] { new ParameterNameType("fileId", Long.class),
			new ParameterNameType("password", String.class), new ParameterNameType("description", String.class),
			new ParameterNameType("endDate", Date.class), new ParameterNameType("email", String.class),
			new ParameterNameType("authenticityToken", String.class) }, HttpMethod.GET, PublicShare.class),
	CREATE_FOLDER("/file/new/folder", new ParameterNameType[] { new ParameterNameType("folderName", String.class),
			new ParameterNameType("parentId", Long.class), new ParameterNameType("authenticityToken", String.class) },
			HttpMethod.POST, NimbusFile.class),
	/**
	 * InputStream.class marks a response read as a raw stream rather than mapped to an object;
	 * DOWNLOAD_CONTACT and THUMBNAIL_DOWNLOAD do the same.
	 */
	FILE_DOWNLOAD("/file/download", new ParameterNameType[] { new ParameterNameType("fileId", Long.class),
			new ParameterNameType("hash", String.class), new ParameterNameType("authenticityToken", String.class) }, 
			HttpMethod.GET, InputStream.class),
	/**
	 * Among the upload entries under /file/mole/upload, this is the only one without a fileId
	 * parameter; it sends the name, parent folder, size and hash, and returns a NimbusFile.
	 */
	FILE_UPLOAD_INIT("/file/mole/upload/init", new ParameterNameType[] { new ParameterNameType("fileName", String.class),
			new ParameterNameType("parentId", Long.class), new ParameterNameType("fileSize", Long.class),
			new ParameterNameType("hash", String.class), new ParameterNameType("authenticityToken", String.class)  },
			HttpMethod.GET, NimbusFile.class),
	/**
	 * Returns an Integer rather than a NimbusFile, unlike init, finalize and cancel.
	 */
	FILE_UPLOAD_RESUME("/file/mole/upload/resume", new ParameterNameType[] { new ParameterNameType("fileId", Long.class),
			new ParameterNameType("hash", String.class), new ParameterNameType("authenticityToken", String.class) },
			HttpMethod.GET, Integer.class),
	/**
	 * The only upload step sent by POST; its file parameter is a FileBody for a multipart part,
	 * and no return type is declared.
	 */
	FILE_UPLOAD_CHUNK("/file/mole/upload/chunk", new ParameterNameType[] { new ParameterNameType("clientId", Long.class),
			new ParameterNameType("fileId", Long.class), new ParameterNameType("file", FileBody.class), 
			new ParameterNameType("authenticityToken", String.class) }, HttpMethod.POST, null),
	/**
	 * Names its hash parameter hashValue, while init and resume use hash, so each name must be
	 * used exactly as listed.
	 */
	FILE_UPLOAD_FINALIZE("/file/mole/upload/finalize", new ParameterNameType[] { new ParameterNameType("clientId", Long.class),
			new ParameterNameType("fileId", Long.class), new ParameterNameType("hashValue", String.class),
			new ParameterNameType("authenticityToken", String.class) }, HttpMethod.GET, NimbusFile.class),
	FILE_UPLOAD_CANCEL("/file/mole/upload/cancel", new ParameterNameType[] { new ParameterNameType("fileId", Long.class),
			new ParameterNameType("authenticityToken", String.class) }, HttpMethod.GET, NimbusFile.class),
	/**
	 * The three account-update entries all use POST and map the response to a User.
	 */
	CHANGE_PASSWORD("/user/update/password", new ParameterNameType[] { new ParameterNameType("currentPassword", String.class),
			new ParameterNameType("newPassword", String.class),
			new ParameterNameType("authenticityToken", String.class) },
            HttpMethod.POST, User.class),
    CHANGE_EMAIL("/user/update/email", new ParameterNameType[] { new ParameterNameType("password", String.class),
			new ParameterNameType("newEmail", String.class), new ParameterNameType("authenticityToken", String.class)  },
            HttpMethod.POST, User.class),
    CHANGE_NAMES("/user/update/names", new ParameterNameType[] { new ParameterNameType("firstName", String.class),
            new ParameterNameType("lastName", String.class), 
            new ParameterNameType("authenticityToken", String.class) }, 
			HttpMethod.POST, User.class),
	/**
	 * Filters history by a Date range and keyword and passes start and limit as Integers.
	 */
	GET_HISTORY("/user/events/list", new ParameterNameType[] { new ParameterNameType("beginDate", Date.class),
			new ParameterNameType("endDate", Date.class), new ParameterNameType("keyword", String.class),
			new ParameterNameType("start", Integer.class), new ParameterNameType("limit", Integer.class), 
			new ParameterNameType("authenticityToken", String.class) }, 
			HttpMethod.GET, UserEvent[].class),
	/**
	 * The only entry whose parameter is an array type, named body, holding the UserEvent objects
	 * sent by POST.
	 */
	DELETE_HISTORY("/user/events/deletePojo", new ParameterNameType[] { new ParameterNameType("body", UserEvent[].class),
			new ParameterNameType("authenticityToken", String.class) },
			HttpMethod.POST, String.class),
	GET_USER_INFO("/user/get/currentuser", new ParameterNameType[] {new ParameterNameType("authenticityToken", String.class)},
			HttpMethod.GET, User.class),
	FORGOT_PASWORD("/user/resetpasswordrequest", new ParameterNameType[] { new ParameterNameType("email", String.class),
			new ParameterNameType("authenticityToken", String.class) },
			HttpMethod.GET, String.class),
	/**
	 * Returns Backup[], the type whose ids DOWNLOAD_CONTACT and DELETE_CONTACT take as backupId.
	 */
	GET_CONTACT_LIST("/file/contacts/list", new ParameterNameType[] { new ParameterNameType("authenticityToken", String.class) }, 
			HttpMethod.GET, Backup[].class),
    /**
     * Sends the contact data as a FileBody by POST, as FILE_UPLOAD_CHUNK does with file data.
     */
    UPLOAD_CONTACT("/file/contacts/upload", new ParameterNameType[] { new ParameterNameType("fileName", String.class),
            new ParameterNameType("contact", FileBody.class), new ParameterNameType("authenticityToken", String.class) },
            HttpMethod.POST, NimbusFile.class),
    DOWNLOAD_CONTACT("/file/backup/download", new ParameterNameType[] {new ParameterNameType("backupId", Long.class),
            new ParameterNameType("authenticityToken", String.class) }, 
			HttpMethod.GET, InputStream.class),
    /**
     * Maps the response to an array of Long.
     */
    DELETE_CONTACT("/file/backup/delete", new ParameterNameType[] { new ParameterNameType("backupId", Long.class),
            new ParameterNameType("authenticityToken", String.class) }, 
			HttpMethod.GET, Long[].class),
	/**
	 * Takes the same fileId, hash and token as FILE_DOWNLOAD and also returns a stream.
	 */
	THUMBNAIL_DOWNLOAD("/thumbnail/get", new ParameterNameType[] { new ParameterNameType("fileId", Long.class),
			new ParameterNameType("hash", String.class), new ParameterNameType("authenticityToken", String.class) }, 
			HttpMethod.GET, InputStream.class),
	GET_CURRENT_CAMPAIGN("/user/usersettings/currentCampaignAssignment", new ParameterNameType[] {new ParameterNameType("authenticityToken", String.class)},
			HttpMethod.GET, CampaignResult.class),
	GET_AVAILABLE_CAMPAIGNS("/user/usersettings/listAvailableCampaign", new ParameterNameType[] {new ParameterNameType("authenticityToken", String.class)},
			HttpMethod.GET, Campaign[].class),
	/**
	 * Like GET_TOKEN, has no parameters, so the request carries no named values.
	 */
	FETCH_AVEA_EULA("/kullanicisozlesmesi", null, HttpMethod.GET, String.class),
	PURCHASE_CAMPAIGN("/user/usersettings/purchaseCampaign", new ParameterNameType[] { new ParameterNameType("campaignId", Long.class),
            new ParameterNameType("authenticityToken", String.class) }, HttpMethod.POST, Object.class);
	
	/**
	 * These four fields are set once by the constructor but stay writable through the public
	 * setters.
	 */
	private String url;
    private ParameterNameType[] parameters;
    private HttpMethod serviceType;
    private Class<? extends Object> returnType;
    
    /**
     * Routes every value through its setter rather than assigning fields directly.
     */
    private NimbusService(final String url, final ParameterNameType[] parameters, 
    						final HttpMethod serviceType, final Class<? extends Object> returnType) {
    	this.setUrl(url);
    	this.setParameters(parameters);
    	this.setServiceType(serviceType);
    	this.setReturnType(returnType);    	
    }

	public String getUrl() {
		return url;
	}

	/**
	 * Changing the URL here affects every later use of this constant.
	 */
	public void setUrl(final String url) {
		this.url = url;
	}

	/**
	 * Returns the stored array itself, so writing into it changes this constant's parameters for
	 * all callers.
	 */
	public ParameterNameType[] getParameters() {
		return parameters;
	}

	public void setParameters(final ParameterNameType[] parameters) {
		this.parameters = parameters;
	}

	public HttpMethod getServiceType() {
		return serviceType;
	}

	public void setServiceType(final HttpMethod serviceType) {
		this.serviceType = serviceType;
	}

	public Class<? extends Object> getReturnType() {
		return returnType;
	}

	public void setReturnType(final Class<? extends Object> returnType) {
		this.returnType = returnType;
	}
}
