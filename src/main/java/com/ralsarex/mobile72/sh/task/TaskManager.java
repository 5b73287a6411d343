/*
 * Runs the app's server requests through one object. Each public method builds parameters with
 * RequestUtils, wraps them in an anonymous task subclass and passes it to executeTask, which
 * registers it with a RequestManager and starts it. When a task ends, its onSucceed or onFailed
 * override calls updateResult with an integer code, the result or a RemoteErrorData holding the
 * exception, and a success flag. updateResult then hands these to every registered
 * DataUpdateListener. Listeners tell results apart only by that code, and getInstance returns null
 * until the constructor has run once.
 */
package com.ralsarex.mobile72.sh.task;

import android.os.Bundle;

import com.ralsarex.mobile72.sh.Consts;
import com.ralsarex.mobile72.sh.data.BaseData;
import com.ralsarex.mobile72.sh.data.CommonRet;
import com.ralsarex.mobile72.sh.data.Discuss;
import com.ralsarex.mobile72.sh.data.ListAlbumResult;
import com.ralsarex.mobile72.sh.data.ListCommentResult;
import com.ralsarex.mobile72.sh.data.ListDiscussResult;
import com.ralsarex.mobile72.sh.data.ListDiskRet;
import com.ralsarex.mobile72.sh.data.ListForwardResult;
import com.ralsarex.mobile72.sh.data.ListImageResult;
import com.ralsarex.mobile72.sh.data.ListSmsContact;
import com.ralsarex.mobile72.sh.data.ListSmsResult;
import com.ralsarex.mobile72.sh.data.ListTeacherClass;
import com.ralsarex.mobile72.sh.data.LoginResult;
import com.ralsarex.mobile72.sh.data.RemoteErrorData;
import com.ralsarex.mobile72.sh.data.SmsCount;
import com.ralsarex.mobile72.sh.data.TempInfo;
import com.ralsarex.mobile72.sh.data.VersionInfo;
import com.ralsarex.mobile72.sh.task.clazzwork.BaseClazzWorkRequestTask;
import com.ralsarex.mobile72.sh.task.network.AddAlbumTask;
import com.ralsarex.mobile72.sh.task.network.AddDiscussCommentFileTask;
import com.ralsarex.mobile72.sh.task.network.AddDiscussCommentTask;
import com.ralsarex.mobile72.sh.task.network.AddTempToPrivateTask;
import com.ralsarex.mobile72.sh.task.network.CheckUpdateTask;
import com.ralsarex.mobile72.sh.task.network.DeleteAlbumImageTask;
import com.ralsarex.mobile72.sh.task.network.DeleteAlbumTask;
import com.ralsarex.mobile72.sh.task.network.DeleteTempFromPrivateTask;
import com.ralsarex.mobile72.sh.task.network.GetAlbumImagesTask;
import com.ralsarex.mobile72.sh.task.network.GetAlbumsTask;
import com.ralsarex.mobile72.sh.task.network.GetContactTask;
import com.ralsarex.mobile72.sh.task.network.GetDiscussCommentsTask;
import com.ralsarex.mobile72.sh.task.network.GetDiscussDetailTask;
import com.ralsarex.mobile72.sh.task.network.GetDiscussForwardsTask;
import com.ralsarex.mobile72.sh.task.network.GetDiscussListTask;
import com.ralsarex.mobile72.sh.task.network.GetNetDiskListTask;
import com.ralsarex.mobile72.sh.task.network.GetSMSCountTask;
import com.ralsarex.mobile72.sh.task.network.GetSmsHistoryListTask;
import com.ralsarex.mobile72.sh.task.network.GetSmsListTask;
import com.ralsarex.mobile72.sh.task.network.GetSmsTask;
import com.ralsarex.mobile72.sh.task.network.GetTeacherClassTask;
import com.ralsarex.mobile72.sh.task.network.GetTempPrivateTask;
import com.ralsarex.mobile72.sh.task.network.GetTempPublicTask;
import com.ralsarex.mobile72.sh.task.network.GetVCodeTask;
import com.ralsarex.mobile72.sh.task.network.LoginTask;
import com.ralsarex.mobile72.sh.task.network.RequestUtils;
import com.ralsarex.mobile72.sh.task.network.ResetPasswordTask;
import com.ralsarex.mobile72.sh.task.network.SendSmsTask;
import com.ralsarex.mobile72.sh.task.network.SendVoiceOrPicTask;
import com.ralsarex.mobile72.sh.task.network.UpdatePasswordTask;
import com.ralsarex.mobile72.sh.task.network.UploadAvatarTask;
import com.ralsarex.mobile72.sh.task.network.UploadDiscussImageTask;
import com.ralsarex.mobile72.sh.task.network.UploadNetDiskFileTask;
import com.ralsarex.mobile72.sh.task.network.UploadPhotoTask;
import com.ralsarex.mobile72.sh.task.network.WriteDiscussFileTask;
import com.ralsarex.mobile72.sh.task.network.WriteDiscussTask;
import com.ralsarex.mobile72.sh.utils.SmsCountUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Several result codes are posted by more than one request (10, 37, 44, 58, 76), so a listener
 * that reacts to one of them can receive data from any request that posts it and may need to check
 * the data's type.
 */
public class TaskManager implements Consts.DATA_TYPE {

	/**
	 * what is the posting request's code; data is the parsed result on success or a
	 * RemoteErrorData on failure, and successed says which of the two it is.
	 */
	public interface DataUpdateListener {
		void onUpdate(int what, BaseData data, boolean successed);
	}

	/**
	 * Holds the tasks started asynchronously, so stopTask and stopAll can reach them; one is
	 * created per TaskManager.
	 */
	private RequestManager mManager;
	/**
	 * Holds the last TaskManager constructed: each new instance overwrites it, and it stays null
	 * before the first construction.
	 */
	private static TaskManager sInstance = null;
	/**
	 * A HashSet, so registering the same listener twice keeps one entry and the order of
	 * notification is unspecified; every access locks on the set itself.
	 */
	private Set<DataUpdateListener> mListeners = new HashSet<DataUpdateListener>();

	public TaskManager() {
		mManager = new RequestManager();
		// Publishing this from the constructor is what getInstance relies on; after a second
		// construction, the earlier instance and its listeners are no longer reachable through
		// getInstance.
		sInstance = this;
	}

	public RequestManager getManager() {
		return mManager;
	}

	public static TaskManager getInstance() {
		return sInstance;
	}

	/**
	 * Delegates to the RequestManager, so it can match only tasks that executeTask started
	 * asynchronously and registered there.
	 */
	public <T extends IManageableTask> void stopTask(Class<T> clss) {
		mManager.stopTask(clss);
	}

	/**
	 * Calls each listener on the calling thread while holding the set's lock, so a slow listener
	 * blocks registration from other threads. Listeners must not register or unregister from
	 * inside onUpdate: the lock is reentrant, so the set would change during the for-each loop,
	 * which throws ConcurrentModificationException.
	 */
	public void updateResult(int what, BaseData data, boolean successed) {
		synchronized (mListeners) {
			for (DataUpdateListener listener : mListeners) {
				listener.onUpdate(what, data, successed);
			}
		}
	}

	/**
	 * Uploads the image at path and posts code 58, the same code getAVATAR_chage posts without any
	 * request.
	 */
	public void uploadAvatarImage(final String path) {
		executeTask(true,
				new UploadAvatarTask(RequestUtils.createUploadAvatarParams(path)) {

					@Override
					protected void onSucceed(com.ralsarex.mobile72.sh.data.Result data) {
						updateResult(58, data, true);
					}

					@Override
					protected void onFailed(Exception e) {
						// Failures wrap the exception in a new RemoteErrorData, so listeners get a
						// non-null BaseData with successed false, as in every onFailed below.
						updateResult(58, new RemoteErrorData(e),
								false);
					}
				});
	}

	/**
	 * Uploads one photo into album aid with its caption, class and user name, and posts code 59.
	 */
	public void uploadPhotoImage(final String path, String aid,
			String caption, String classId, String username) {
		executeTask(
				true,
				new UploadPhotoTask(RequestUtils.createUploadPhotoParams(path,
						aid, caption, classId, username)) {

					@Override
					protected void onSucceed(com.ralsarex.mobile72.sh.data.Result data) {
						updateResult(59, data,
								true);
					}

					@Override
					protected void onFailed(Exception e) {
						updateResult(59,
								new RemoteErrorData(e), false);
					}
				});
	}

	/**
	 * Register before starting a request: updateResult delivers only to listeners present when it
	 * runs, and results are not replayed later.
	 */
	public void registerDataListener(DataUpdateListener listener) {
		synchronized (mListeners) {
			mListeners.add(listener);
		}
	}

	/**
	 * Removing a listener that was never registered changes nothing, because HashSet.remove then
	 * just returns false.
	 */
	public void unregisterDataListener(DataUpdateListener listener) {
		synchronized (mListeners) {
			mListeners.remove(listener);
		}
	}

	public void stopAll() {
		mManager.stopAll();
	}

	/**
	 * With async true, the task is handed to the RequestManager before execute, so it can be
	 * stopped as soon as it runs, and true is returned at once whatever the outcome. With async
	 * false, the task runs on the calling thread and its isSucceed is returned. Every caller in
	 * this class passes true, so the return value is not used here.
	 */
	private <T> boolean executeTask(boolean async, AbstractAsyncRequestTask<T> task) {
		boolean result = true;
		if (!async) {
			task.syncExecute();
			result = task.isSucceed();
		} else {
			mManager.manageTask(task);
			task.execute();
		}

		return result;
	}

	/**
	 * Builds its parameters without arguments and posts the ListTeacherClass result under code 2.
	 */
	public void getTeacherClass() {
		executeTask(true, new GetTeacherClassTask(RequestUtils.createGetTeacherClassParams()) {

			@Override
			protected void onSucceed(ListTeacherClass result) {
				updateResult(2, result, true);
			}

			@Override
			protected void onFailed(Exception e) {
				updateResult(2, new RemoteErrorData(e), false);
			}
		});
	}

	/**
	 * Same steps as the AbstractAsyncRequestTask overload; Java picks the overload from the task's
	 * static type at compile time, so both task families go through the same RequestManager path.
	 */
	private <T> boolean executeTask(boolean async, BaseClazzWorkRequestTask<T> task) {
		boolean result = true;
		if (!async) {
			task.syncExecute();
			result = task.isSucceed();
		} else {
			mManager.manageTask(task);
			task.execute();
		}

		return result;
	}

	/**
	 * Sends the credentials and class id with the device fields (user agent, system version, imei,
	 * iccid), and posts the LoginResult under code 1.
	 */
	public void login(String name, String psw, long classId, String userAgent, String sysVer, String imei, String iccid ) {

		LoginTask task = new LoginTask(RequestUtils.createLoginParams(name,
				psw, classId, userAgent, sysVer, imei, iccid)) {

			@Override
			protected void onSucceed(LoginResult result) {
				updateResult(1, result, true);
			}

			@Override
			protected void onFailed(Exception e) {
				updateResult(1, new RemoteErrorData(e), false);
			}
		};
		executeTask(true, task);
	}

	/**
	 * Queries messages of smsType for the given month and posts the ListSmsResult under code 30.
	 */
	public void queryMsgHistory(int smsType,String month) {
		GetSmsTask task = new GetSmsTask(RequestUtils.createParams(smsType,month)) {
			@Override
			protected void onSucceed(ListSmsResult result) {
				updateResult(30 , result, true);
			}

			@Override
			protected void onFailed(Exception e) {
				updateResult( 30, new RemoteErrorData(e), false);
			}
		};
		executeTask(true, task);
	}

	public void sendSms(int smsType,long senderId, int sendClient,
			String reciverStudents, String reciverClasses,long questId, 
			String sendTime, String content) {

		// The builder sets one field per call: reciverStudents and reciverClasses become the
		// receiver id strings, sendClient the send mode, and questId the replied message id.
		RequestUtils.SendSmsBuilder builder = new RequestUtils.SendSmsBuilder();
		builder.setSmsType(smsType).setSenderId(senderId).setSendMode(sendClient)
		.setReceiverIds(reciverStudents).setReceivedClassIds(reciverClasses)
		.setReplyedSmsId(questId).setSendTime(sendTime)
		.setContent(content);

		executeTask(true, new SendSmsTask(builder.build()) {

			@Override
			protected void onSucceed(com.ralsarex.mobile72.sh.data.Result result) {
				updateResult(10, result, true);
			}

			@Override
			protected void onFailed(Exception e) {
				updateResult(10, new RemoteErrorData(e), false);
			}
		});
	}

	/**
	 * For callers that already hold a complete parameter Bundle; it posts the same code 10 as the
	 * other overload, so a listener cannot tell which one sent it.
	 */
	public void sendSms(Bundle params) {
		executeTask(true,new SendSmsTask(params) {

			@Override
			protected void onSucceed(com.ralsarex.mobile72.sh.data.Result result) {
				updateResult(10, result, true);
			}

			@Override
			protected void onFailed(Exception e) {
				updateResult(10, new RemoteErrorData(e), false);
			}
		});
	}

	/**
	 * Passes every argument, including fileUpload, type and recordTime, unchanged to RequestUtils,
	 * and posts the result under code 32.
	 */
	public void sendVoiceOrPic(int sendMsgType,long senderId, int sendClient,
			String reciverStudents, String reciverClasses, String fileName,
			int type, String fileUpload, int recordTime, String sendTime) {

			SendVoiceOrPicTask task = new SendVoiceOrPicTask(RequestUtils
					 .createVoicePicParams(sendMsgType,senderId,	sendClient,
							reciverStudents, reciverClasses, fileName,
							type, fileUpload, recordTime, sendTime)) {

				@Override
				protected void onSucceed(com.ralsarex.mobile72.sh.data.Result result) {
					updateResult(32, result, true);
				}

				@Override
				protected void onFailed(Exception e) {
					updateResult(32, new RemoteErrorData(e),false);
				}
			};
			executeTask(true, task);
	}

	/**
	 * Uses a fixed page size of 25 and passes msgid and query as given; the ListSmsResult is
	 * posted under code 31.
	 */
	public void getSmsList(int type, String time,long msgid, String query) {
		GetSmsListTask task = new GetSmsListTask(RequestUtils.createParams(type,
						time, 25, msgid, query)) {

			@Override
			protected void onSucceed(ListSmsResult result) {
				updateResult(31, result, true);
			}

			@Override
			protected void onFailed(Exception e) {
				updateResult(31, new RemoteErrorData(e),
						false);
			}
		};
		executeTask(true, task);
	}

	/**
	 * Unlike getSmsList, this passes a page number together with a fixed page size of 30, and
	 * posts under code 29.
	 */
	public void getSmshistoryList(int type,String month, int page, String id) {
		GetSmsHistoryListTask task = new GetSmsHistoryListTask(RequestUtils
				.createhistoryParams(type, month, page,30, id)) {

			@Override
			protected void onSucceed(ListSmsResult result) {
				updateResult(29, result, true);
			}

			@Override
			protected void onFailed(Exception e) {
				updateResult(29, new RemoteErrorData(e),false);
			}
		};
		executeTask(true, task);
	}

	/**
	 * Loads contacts for the group chosen by groupType and groupId, and posts the ListSmsContact
	 * under code 11.
	 */
	public void getSmsContact(int type, int groupType, long groupId) {
		executeTask(true, new GetContactTask(RequestUtils
				.createGetSmsContactParams(type, groupType, groupId)) {

			@Override
			protected void onSucceed(ListSmsContact result) {
				updateResult(11, result, true);
			}

			@Override
			protected void onFailed(Exception e) {
				updateResult(11, new RemoteErrorData(e), false);
			}
		});
	}

	/**
	 * Requests a verification code for phoneNum and posts code 12; resetPassword takes a vcode
	 * argument and posts code 13.
	 */
	public void getVCode(String phoneNum) {
		executeTask(true, new GetVCodeTask(RequestUtils
				.createVCodeParams(phoneNum)) {

			@Override
			protected void onSucceed(com.ralsarex.mobile72.sh.data.Result data) {
				updateResult(12, data, true);
			}

			@Override
			protected void onFailed(Exception e) {
				updateResult(12, new RemoteErrorData(e), false);
			}
		});
	}

	/**
	 * Sends phone number, type, vcode and new password together in one request; the result is
	 * posted under code 13.
	 */
	public void resetPassword(String phoneNum, int type, String vcode,
			String password) {
		executeTask(true, new ResetPasswordTask(RequestUtils
				.createResetPwdParams(phoneNum, type, vcode, password)) {

			@Override
			protected void onSucceed(com.ralsarex.mobile72.sh.data.Result data) {
				updateResult(13, data, true);
			}

			@Override
			protected void onFailed(Exception e) {
				updateResult(13, new RemoteErrorData(e), false);
			}
		});
	}

	/**
	 * Sends the old and new password together; the server response is posted under code 14.
	 */
	public void updatePassword(String oldPwd, String newPwd) {
		executeTask(true, new UpdatePasswordTask(RequestUtils
				.createUpdatePwdParams(oldPwd, newPwd)) {

			@Override
			protected void onSucceed(com.ralsarex.mobile72.sh.data.Result data) {
				updateResult(14, data, true);
			}

			@Override
			protected void onFailed(Exception e) {
				updateResult(14, new RemoteErrorData(e), false);
			}
		});
	}

	/**
	 * Posts the VersionInfo under code 54.
	 */
	public void checkVersionInfo(String clentinfo) {
		executeTask(true, new CheckUpdateTask(RequestUtils
				.createCheckUpdateParams(clentinfo)) {

			@Override
			protected void onSucceed(VersionInfo data) {
				updateResult(54, data, true);
			}

			@Override
			protected void onFailed(Exception e) {
				updateResult(54, new RemoteErrorData(e), false);
			}
		});
	}

	/**
	 * Private and public template lists both post code 76, so a listener showing one list must
	 * know which request it last started; pageSize and page are forwarded unchanged.
	 */
	public void getPrivateTempList(String userId, int pageSize, int page) {
		executeTask(true, new GetTempPrivateTask(RequestUtils.getPrivateTemp(userId,
				pageSize, page)) {

			@Override
			protected void onSucceed(CommonRet<List<TempInfo>> result) {
				updateResult(76, result, true);
			}

			@Override
			protected void onFailed(Exception e) {
				updateResult(76, new RemoteErrorData(e), false);
			}

		});
	}

	/**
	 * Same code 76 and same CommonRet<List<TempInfo>> payload as getPrivateTempList, but with no
	 * user id.
	 */
	public void getPublicTempList(int pageSize, int page) {
		executeTask(true, new GetTempPublicTask(RequestUtils.getPublicTemp(
				pageSize, page)) {

			@Override
			protected void onSucceed(CommonRet<List<TempInfo>> result) {
				updateResult(76, result, true);
			}

			@Override
			protected void onFailed(Exception e) {
				updateResult(76, new RemoteErrorData(e), false);
			}

		});
	}

	/**
	 * Adds tempId to userId's private templates and posts code 74; deleteTempFromPrivate below
	 * posts code 75.
	 */
	public void addTempToPrivate(String userId,
			String tempId) {
		executeTask(true, new AddTempToPrivateTask(RequestUtils
				.addPrivateTemp(userId, tempId)) {

			@Override
			protected void onSucceed(com.ralsarex.mobile72.sh.data.Result result) {
				updateResult(74, result, true);
			}

			@Override
			protected void onFailed(Exception e) {
				updateResult(74, new RemoteErrorData(e), false);
			}

		});
	}

	public void deleteTempFromPrivate(String userId,
			String id) {
		executeTask(true, new DeleteTempFromPrivateTask(RequestUtils.deletePrivateTemp(userId, id)) {

			@Override
			protected void onSucceed(com.ralsarex.mobile72.sh.data.Result result) {
				updateResult(75, result, true);
			}

			@Override
			protected void onFailed(Exception e) {
				updateResult(75, new RemoteErrorData(e), false);
			}

		});
	}

	public void getsmsCount(int type, final SmsCountUtils util, final String accountname,
			final String month) {
		// Only type and an empty Bundle reach the task; accountname and month are used only when
		// the result is stored.
		executeTask(true, new GetSMSCountTask(type, new Bundle()) {
			@Override
			protected void onSucceed(SmsCount data) {
				// Stores the new count in util before notifying, so a listener that reads util on
				// code 60 already sees it; on failure nothing is stored and util keeps its old
				// value.
				util.setCountLasted(false,accountname,month,data);
				updateResult(60, data, true);
			}

			@Override
			protected void onFailed(Exception e) {
				updateResult(60, new RemoteErrorData(e), false);
			}
		});
	}

	/**
	 * Makes no request: it posts an empty Result as a successful code 58 right away on the calling
	 * thread, so listeners react as after a successful avatar upload.
	 */
	public void getAVATAR_chage() {
		com.ralsarex.mobile72.sh.data.Result data = new com.ralsarex.mobile72.sh.data.Result();
		updateResult(58, data, true);
	}
	
	public void getDiscusses(long classId) {
		// First page: minId 0 and page size 25, posted under code 28.
		executeTask(true, new GetDiscussListTask(RequestUtils.createGetDiscussListParams(classId, 0 , 25)) {
			
			@Override
			protected void onSucceed(ListDiscussResult data) {
				updateResult(28, data, true);
			}
			
			@Override
			protected void onFailed(Exception e) {
				updateResult(28, new RemoteErrorData(e), false);
			}
		});
	}
	
	public void getDiscussesMore(long classId, long minId) {
		// The page after minId, posted under code 37. getAlbumImagesMore uses the same code, so a
		// listener on 37 must check the data type (ListDiscussResult here, ListImageResult there).
		executeTask(true, new GetDiscussListTask(RequestUtils.createGetDiscussListParams(classId, minId , 25)) {
			
			@Override
			protected void onSucceed(ListDiscussResult data) {
				updateResult(37, data, true);
			}
			
			@Override
			protected void onFailed(Exception e) {
				updateResult(37, new RemoteErrorData(e), false);
			}
		});
	}
	
	public void getDiscussDetail(long id) {
		// Posts the single Discuss under code 41.
		executeTask(true, new GetDiscussDetailTask(RequestUtils.createGetDiscussDetailParams(id)) {
			
			@Override
			protected void onSucceed(Discuss data) {
				updateResult(41, data, true);
			}
			
			@Override
			protected void onFailed(Exception e) {
				updateResult(41, new RemoteErrorData(e), false);
			}
		});
	}
	
	public void getDiscussComments(long id) {
		// The first 25 comments (minId 0), posted under code 42; getDiscussCommentsMore fetches
		// those after minId under code 43.
		executeTask(true, new GetDiscussCommentsTask(RequestUtils.createGetDiscussComments(id, 0 , 25)) {
			
			@Override
			protected void onSucceed(ListCommentResult data) {
				updateResult(42, data, true);
			}
			
			@Override
			protected void onFailed(Exception e) {
				updateResult(42, new RemoteErrorData(e), false);
			}
		});
	}

	/** 关注/转载列表. */
	public void getDiscussForwards(long id) {
		// The first 25 entries (minId 0), posted under code 390.
		executeTask(true, new GetDiscussForwardsTask(RequestUtils.createGetDiscussForwards(id, 0 , 25)) {

			@Override
			protected void onSucceed(ListForwardResult data) {
				updateResult(390, data, true);
			}

			@Override
			protected void onFailed(Exception e) {
				updateResult(390, new RemoteErrorData(e), false);
			}
		});
	}
	
	public void getDiscussCommentsMore(long id, long minId) {
		executeTask(true, new GetDiscussCommentsTask(RequestUtils.createGetDiscussComments(id, minId , 25)) {
			
			@Override
			protected void onSucceed(ListCommentResult data) {
				updateResult(43, data, true);
			}
			
			@Override
			protected void onFailed(Exception e) {
				updateResult(43, new RemoteErrorData(e), false);
			}
		});
	}

	/**
	 * Posts code 44, the same as addDiscussCommentFile, so a listener cannot tell a text comment
	 * from a file comment by its code.
	 */
	public void addDiscussComment(long discussId, String content,
			String username, long classId, int forwardFlag) {
		executeTask(true,
		new AddDiscussCommentTask(RequestUtils.createAddDiscussComment(discussId,
				content, username, classId, forwardFlag)) {

			@Override
			protected void onSucceed(com.ralsarex.mobile72.sh.data.Result result) {
				updateResult(44, result, true);
			}

			@Override
			protected void onFailed(Exception e) {
				updateResult(44, new RemoteErrorData(e), false);
			}
		});
	}

	public void addDiscussCommentFile(long discussId, final String file, String username,
			long classId, int forwardFlag, int type, String filename) {
		// file, type and filename go to RequestUtils together with the comment fields; the result
		// is posted under code 44.
		executeTask(true,
				new AddDiscussCommentFileTask(RequestUtils.createAddDiscussCommentFile(discussId,
				file, username, classId, forwardFlag, type, filename)) {

			@Override
			protected void onSucceed(com.ralsarex.mobile72.sh.data.Result result) {
						updateResult(44, result, true);
			}

			@Override
			protected void onFailed(Exception e) {
						updateResult(44, new RemoteErrorData(e), false);
			}
		});
	}

	public void writeDiscuss(String content, long classId, String imagePath,long forwardId,String username) {
		// imagePath and forwardId are forwarded as given; the result is posted under code 45.
		executeTask(true, new WriteDiscussTask(RequestUtils.createWriteDiscussParams(content, classId, imagePath,forwardId,username)) {

			@Override
			protected void onSucceed(com.ralsarex.mobile72.sh.data.Result data) {
				updateResult(45, data, true);
			}

			@Override
			protected void onFailed(Exception e) {
				updateResult(45, new RemoteErrorData(e), false);
			}
		});
	}

	public void wirteDiscussFile(String file, long classId,String filename, long forwardId,int type,String username) {
		// The file variant of writeDiscuss posts code 91, not 45, so listeners can tell the two
		// apart.
		executeTask(true,
				new WriteDiscussFileTask(RequestUtils
				.createWriteDiscussFileParams(file,classId,filename,forwardId,type,username)) {

			@Override
			protected void onSucceed(com.ralsarex.mobile72.sh.data.Result result) {
				updateResult(91, result, true);
			}

			@Override
			protected void onFailed(Exception e) {
				updateResult(91, new RemoteErrorData(e), false);
			}
		});
	}


	/** 上传讨论区图片. */
	public void uploadDiscussImage(String imagePath, long classId) {
		// Posts the upload result under code 46.
		executeTask(true, new UploadDiscussImageTask(RequestUtils.createUploadDiscussImageParams(imagePath, classId)) {
			
			@Override
			protected void onSucceed(com.ralsarex.mobile72.sh.data.Result data) {
				updateResult(46, data, true);
			}
			
			@Override
			protected void onFailed(Exception e) {
				updateResult(46, new RemoteErrorData(e), false);
			}
		});
	}
	
	public void getAlbumes(long classId) {
		// The first 25 albums (minId 0), posted under code 34; getAlbumesMore fetches those after
		// minId under code 35.
		executeTask(true, new GetAlbumsTask(RequestUtils.createGetAlbumsParams(classId, 0 , 25)) {
			
			@Override
			protected void onSucceed(ListAlbumResult data) {
				updateResult(34, data, true);
			}
			
			@Override
			protected void onFailed(Exception e) {
				updateResult(34, new RemoteErrorData(e), false);
			}
		});
	}
	
	public void getAlbumesMore(long classId, long minId) {
		executeTask(true, new GetAlbumsTask(RequestUtils.createGetAlbumsParams(classId, minId , 25)) {
			
			@Override
			protected void onSucceed(ListAlbumResult data) {
				updateResult(35, data, true);
			}
			
			@Override
			protected void onFailed(Exception e) {
				updateResult(35, new RemoteErrorData(e), false);
			}
		});
	}
	
	public void getAlbumImages(long classId, long albumId) {
		// Album images use a page size of 10, smaller than the 25 used for albums and discussions;
		// the first page (minId 0) is posted under code 36.
		executeTask(true, new GetAlbumImagesTask(RequestUtils.createGetAlbumImagesParams(classId, albumId , 0, 10)) {
			
			@Override
			protected void onSucceed(ListImageResult data) {
				updateResult(36, data, true);
			}
			
			@Override
			protected void onFailed(Exception e) {
				updateResult(36, new RemoteErrorData(e), false);
			}
		});
	}
	
	public void getAlbumImagesMore(long classId, long albumId, long minId) {
		// Posts code 37, shared with getDiscussesMore; the payload here is a ListImageResult.
		executeTask(true, new GetAlbumImagesTask(RequestUtils.createGetAlbumImagesParams(classId, albumId , minId, 10)) {
			
			@Override
			protected void onSucceed(ListImageResult data) {
				updateResult(37, data, true);
			}
			
			@Override
			protected void onFailed(Exception e) {
				updateResult(37, new RemoteErrorData(e), false);
			}
		});
	}
	
	public void deleteAlbumImage(final long albumId, long imageId, long classId) {
		// Identifies the image by album, image and class id; the result is posted under code 370.
		executeTask(true, new DeleteAlbumImageTask(RequestUtils.createDeleteAlbumImageParams(albumId, imageId, classId)) {
			
			@Override
			protected void onSucceed(com.ralsarex.mobile72.sh.data.Result result) {
				updateResult(370, result, true);
			}
			
			@Override
			protected void onFailed(Exception e) {
				updateResult(370, new RemoteErrorData(e), false);
			}
		});
	}

	public void createAlbum(String albumName, long classId, String time) {
		// time is forwarded as given with the name and class; the result is posted under code 51.
		executeTask(true, new AddAlbumTask(RequestUtils.createAddAlbumParams(albumName,classId,time)) {
			
			@Override
			protected void onSucceed(com.ralsarex.mobile72.sh.data.Result data) {
				updateResult(51, data, true);
			}
			
			@Override
			protected void onFailed(Exception e) {
				updateResult(51, new RemoteErrorData(e), false);
			}
		});
	}
	
	public void deleltAlbum(String albumId, String classId) {
		// Takes both ids as strings, unlike createAlbum's long classId, and posts the result under
		// code 92.
		executeTask(true, new DeleteAlbumTask(RequestUtils.createDelAlbumParams(albumId,classId)) {
			
			@Override
			protected void onSucceed(com.ralsarex.mobile72.sh.data.Result result) {
				updateResult(92, result, true);
			}
			
			@Override
			protected void onFailed(Exception e) {
				updateResult(92, new RemoteErrorData(e), false);
			}
		});
	}

	public void getNetDiskList(final String clazzId, long id, int pageSize) {
		// id and pageSize are forwarded unchanged; the ListDiskRet is posted under code 55.
		executeTask(true, new GetNetDiskListTask(RequestUtils
				.createNetDiskParams(clazzId, id, pageSize)) {
			@Override
			protected void onSucceed(ListDiskRet result) {
				updateResult(55, result, true);
			}

			@Override
			protected void onFailed(Exception e) {
				updateResult(55, new RemoteErrorData(e), false);
			}
		});
	}
	public void uploadNetDiskFile(String uri , String clazz, String name){
		// Uploads the file at uri under the given name to class clazz and posts the result under
		// code 550.
		executeTask(true, new UploadNetDiskFileTask(RequestUtils
				.createUploadFileNetDiskParams(uri ,clazz, name)) {
			@Override
			protected void onSucceed(com.ralsarex.mobile72.sh.data.Result result) {
				updateResult(550, result, true);
			}

			@Override
			protected void onFailed(Exception e) {
				updateResult(550, new RemoteErrorData(e), false);
			}
		});
	}
}
