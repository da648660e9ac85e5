/*
 * Callback with only a success path, which receives the fetched user info entity.
 */
package cn.tellanor.client.utils;

import cn.tellanor.client.entity.UserInfoEntity;

public interface IGetUserInfoCallback {
	void onSuccess(UserInfoEntity userInfoEntity);
}
