/*
 * Shows another user's profile, reached with that user's name in the "username" extra, and offers
 * chat, voice, video and report actions. onCreate first checks the local contact list to decide
 * friend status, then wires the buttons, then fetches the profile from the server. The fetched
 * name and avatar are cached, and the views are refilled from the reply. Friends get delete and
 * block buttons; others get an add-friend button. Deleting, blocking and adding run SDK work off
 * the main thread and post toasts back to it.
 */
package com.hyphenate.curtainups.ui;

import com.android.volley.Request;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.curtainups.DemoHelper;
import com.hyphenate.curtainups.R;
import com.hyphenate.curtainups.cache.UserCacheManager;
import com.hyphenate.curtainups.db.InviteMessgeDao;
import com.hyphenate.curtainups.db.UserDao;
import com.hyphenate.curtainups.ui.user.entiry.User;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.utils.ActionCallback;
import com.hyphenate.easeui.utils.CuHttp;
import com.hyphenate.easeui.utils.EaseUserUtils;
import com.hyphenate.easeui.utils.URL;
import com.hyphenate.easeui.widget.EaseAlertDialog;
import com.hyphenate.easeui.widget.EaseAlertDialog.AlertDialogUser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户详情页面
 * 
 */
public class ToChatUserProfile extends BaseActivity implements OnClickListener {

	
	private boolean isFriend;
	private String username;
	private ImageView headAvatar;
	private TextView tvUsername;
	private TextView tvfirstname;
	private TextView tvlastname;
	private TextView tvGender;
	private TextView tvcity;
	private TextView tvcountry;
	private TextView tvphone;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_to_chat_user_profile);
		// Every request and action on this page uses this name.
		username = getIntent().getStringExtra("username");
		((TextView) findViewById(R.id.user_name)).setText(username);
		// isFriend has to be set before initView runs, because initView reads it to choose which
		// buttons to show and wire.
		if (DemoHelper.getInstance().getContactList().containsKey(username)) {
			// it is already your friend
			isFriend = true;
		} else {
			isFriend = false;
			findViewById(R.id.lin_interact_btns).setVisibility(View.GONE);
		}
		initView();
		initListener();
		initUser();
		// Fills the name and avatar at once from cached data; initUser's reply later overwrites
		// them with fresh values.
		EaseUserUtils.setUserNickFull(username, tvUsername);
		EaseUserUtils.setUserAvatar(username,headAvatar);
		
	}

	private void initUser() {
		final Uri.Builder uriBuilder = new Uri.Builder();
		uriBuilder.scheme("https")
				.encodedAuthority(URL.getUrl())
				.appendPath("profile").appendQueryParameter("username",username);
		String url = uriBuilder.build().toString();
		CuHttp http = new CuHttp(this);
		// The callback writes to the text views, so initView must have run before this request is
		// made.
		http.HttpRequest(Request.Method.GET, new JSONObject(), url, new ActionCallback<JSONObject>() {
			@Override
			public void ok(JSONObject jsonObject) {
				Gson gson = new Gson();
				User user = gson.fromJson(jsonObject.toString(),User.class);
				try {
					// The cache entry is what EaseUserUtils reads below. For first name "Ann" and
					// last name "Lee", the nick saved is "Ann Lee", and the avatar address is the
					// "images/" root followed by the avatar file name.
					UserCacheManager.save(username,user.getUser().getFirstName()+" "+user.getUser().getLastName(),URL.getUrlWithRoot("images/")+user.getUser().getAvatar());
					EaseUserUtils.setUserNickFull(username,tvUsername);
					// If the cache yields no nick, the raw username is shown instead.
					if(TextUtils.isEmpty(tvUsername.getText())){
						tvUsername.setText(username);
					}
					EaseUserUtils.setUserAvatar(username,headAvatar);
					tvfirstname.setText(user.getUser().getFirstName());
					tvlastname.setText(user.getUser().getLastName());
					tvcity.setText(user.getUser().getCity());
					tvcountry.setText(user.getUser().getCountry());
					tvphone.setText(user.getUser().getPhone());
					String gender = user.getUser().getGender();
					// Only "male" and "female" set the gender text; any other value leaves the
					// view as it was.
					switch (gender){
						case "male":
							tvGender.setText(getString(R.string.male));
							break;
						case "female":
							tvGender.setText(getString(R.string.female));
							break;
					}
				}catch(Exception e){

				}
			}
		});
	}

	/**
	 * 初始化控件
	 */

	private void initView() {
		headAvatar = findViewById(R.id.user_head_avatar);
		tvUsername = findViewById(R.id.user_username);
		tvfirstname = findViewById(R.id.user_firstname);
		tvlastname = findViewById(R.id.user_lastname);
		tvGender = findViewById(R.id.user_gender);
		tvcity = findViewById(R.id.user_city);
		tvcountry = findViewById(R.id.user_country);
		tvphone = findViewById(R.id.user_phone);
		//聊天
		findViewById(R.id.lin_chat).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(ToChatUserProfile.this,ChatActivity.class);
				intent.putExtra("userId",username);
				startActivity(intent);
			}
		});
		//语音
		findViewById(R.id.lin_call).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				//单独的音频通话
				startActivity(new Intent(ToChatUserProfile.this,VoiceCallActivity.class).putExtra("username",username).putExtra("isComingCall",false));
			}
		});
		findViewById(R.id.lin_video).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(new Intent(ToChatUserProfile.this,VideoCallActivity.class).putExtra("username",username).putExtra("isComingCall",false));
			}
		});
		findViewById(R.id.btn_report).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(new Intent(ToChatUserProfile.this,ReportActivity.class));
			}
		});


		// Friends get delete and block buttons, others only the add-friend button; each branch
		// shows one set and hides the other.
		if (isFriend) {
			findViewById(R.id.btn_delete_contact).setVisibility(View.VISIBLE);
			findViewById(R.id.btn_add_friend).setVisibility(View.GONE);
			findViewById(R.id.btn_move_to_black_list).setVisibility(View.VISIBLE);
			// "删除联系人"按钮
			findViewById(R.id.btn_delete_contact).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					new EaseAlertDialog(ToChatUserProfile.this, null, getResources().getString(R.string.sure_delete), null, new AlertDialogUser() {

						@Override
						public void onResult(boolean confirmed, Bundle bundle) {
							if (confirmed) {
								try {
									// deleteContact only starts its worker thread and returns, so
									// the invite messages are removed without waiting for the
									// contact deletion.
									deleteContact(new EaseUser(username));
									InviteMessgeDao dao = new InviteMessgeDao(ToChatUserProfile.this);
									dao.deleteMessage(username);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					}, true).show();
				}
			});
			findViewById(R.id.btn_move_to_black_list).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					new EaseAlertDialog(ToChatUserProfile.this, null, getResources().getString(R.string.sure_block), null, new AlertDialogUser() {

						@Override
						public void onResult(boolean confirmed, Bundle bundle) {
							if (confirmed) {
								moveToBlacklist(username);
							}
						}
					}, true).show();
				}
			});
		} else {
			findViewById(R.id.btn_move_to_black_list).setVisibility(View.GONE);
			findViewById(R.id.btn_add_friend).setVisibility(View.VISIBLE);
			findViewById(R.id.btn_delete_contact).setVisibility(View.GONE);
			findViewById(R.id.btn_add_friend).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// addContact blocks, so it runs on a new thread. Its success or failure text
					// is posted back to the main thread for the toast.
					new Thread(new Runnable() {
						public void run() {
							try {
								String reason = getResources().getString(R.string.Add_a_friend);
								EMClient.getInstance().contactManager().addContact(username, reason);
								runOnUiThread(new Runnable() {
									public void run() {
										String successText = getResources().getString(R.string.send_successful);
										Toast.makeText(getApplicationContext(), successText, Toast.LENGTH_LONG).show();
									}
								});
							} catch (final Exception e) {
								runOnUiThread(new Runnable() {
									public void run() {
										String failureText = getResources().getString(R.string.Request_add_buddy_failure);
										// The exception message is appended straight onto the
										// failure text.
										Toast.makeText(getApplicationContext(), failureText + e.getMessage(), Toast.LENGTH_LONG).show();
									}
								});
							}
						}
					}).start();
				}
			});
		}
	}

	/**
	 * The progress dialog ignores touches outside it. blockUser is started on a worker thread and
	 * hands the network request back to the main thread.
	 */
	protected void moveToBlacklist(final String username) {
		final ProgressDialog pd = new ProgressDialog(this);
		pd.setMessage(getResources().getString(R.string.processing));
		pd.setCanceledOnTouchOutside(false);
		pd.show();
		new Thread(new Runnable() {
			public void run() {
				blockUser(pd);
			}
		}).start();
	}
	/**
	 * The block is first recorded on the app server. Only after that request succeeds is the user
	 * added to the chat SDK blacklist. The request goes out on the main thread, so that CuHttp can
	 * close pd when the answer or the error arrives.
	 */
	public void blockUser(final ProgressDialog pd)  {
		JSONObject parentObj = new JSONObject();
		try {
			// The server body names the blocking user, the current chat login, and the user being
			// blocked, with "block" set to "1".
			parentObj.put("block","1");
			parentObj.put("username", EMClient.getInstance().getCurrentUser());
			parentObj.put("blockUsername",username);
		}catch (JSONException e) {
			e.printStackTrace();
		}
		final CuHttp cuHttp = new CuHttp(this);
		runOnUiThread(() -> cuHttp.HttpRequest(Request.Method.POST, parentObj, "blockUser", new ActionCallback<JSONObject>() {
			@Override
			public void ok(JSONObject response) {
				// The SDK call is asynchronous and reports through EMCallBack; its results are
				// posted to the main thread as toasts.
				EMClient.getInstance().contactManager().aysncAddUserToBlackList(username,true, new EMCallBack() {
					@Override
					public void onSuccess() {

						runOnUiThread(new Runnable() {
							public void run() {
						Toast.makeText(ToChatUserProfile.this,R.string.succeed,Toast.LENGTH_SHORT).show();
						}
						});

					}
					@Override
					public void onProgress(int progress, String status) {}
					@Override
					public void onError(int code, final String error) {
						runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(ToChatUserProfile.this,error,Toast.LENGTH_SHORT).show();
							}
						});
					}
				});
				// The page closes right after the SDK call starts, without waiting for its
				// callback.
				finish();
			}
		}, pd));
	}

	public void deleteContact(final EaseUser tobeDeleteUser) {
		String processingText = getResources().getString(R.string.processing);
		final String deleteFailedText = getResources().getString(R.string.Delete_failed);
		final ProgressDialog pd = new ProgressDialog(ToChatUserProfile.this);
		pd.setMessage(processingText);
		pd.setCanceledOnTouchOutside(false);
		pd.show();
		// The SDK deletion runs first. If it throws, the local database and the in-memory contact
		// list are left untouched and a failure toast is shown.
		new Thread(new Runnable() {
			public void run() {
				try {
					// delete contact
					EMClient.getInstance().contactManager().deleteContact(tobeDeleteUser.getUsername());
					// remove user from memory and database
					UserDao dao = new UserDao(ToChatUserProfile.this);
					// Removing the user from both the database and DemoHelper's list keeps later
					// friend checks like the one in onCreate in step.
					dao.deleteContact(tobeDeleteUser.getUsername());
					DemoHelper.getInstance().getContactList().remove(tobeDeleteUser.getUsername());
				} catch (final Exception e) {
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(ToChatUserProfile.this, deleteFailedText + e.getMessage(), Toast.LENGTH_LONG).show();
						}
					});
				}finally {
					// The finally block runs on success and failure alike, so the dialog is
					// dismissed and the page closes either way.
					pd.dismiss();
					finish();
				}
			}
		}).start();
	}

	/**
	 * 注册监听器
	 */
	private void initListener() {
		headAvatar.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		v.getId();
	}


}
