package cn.tellanor.client.entity;

/**
 * 刷新后的用户信息 (User/info 的应答)
 */
public class UserInfoEntity extends PlayerInfoEntity {
}
