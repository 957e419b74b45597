/*
 * Serializable response bean holding one user's profile: contact details, counters, personal
 * details, gallery and device lists, and two flags about the viewer. Lombok @Data generates
 * getters, setters, equals, hashCode and toString for every field, so the class has no logic of
 * its own.
 */
package com.britenix.ekou.common.response;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * 用户详情信息
 */
@Data
public class UserProfileBean implements Serializable {

  /**
   * 用户ID
   */
  private String userId;

  /**
   * 手机号
   */
  private String mobile;

  /**
   * 邮箱
   */
  private String email;


  /**
   * 昵称
   */
  private String nickname;

  /**
   * 头像URL
   */
  private String avatar;

  /**
   * 声音介绍的地址
   */
  private String voiceIntro;

  /**
   * 语音时长
   */
  private Integer voiceIntroDuration;

  /**
   * 粉丝数量
   */
  private Integer fansCount;

  /**
   * Boxed Integer like the other counters, so it can be null when unset.
   */
  private Integer waveCount;

  /**
   * 关注多少人
   */
  private Integer followingCount;

  /**
   * 签名
   */
  private String signature;

  /**
   * 生日
   */
  private String birthday;

  /**
   * 身高
   */
  private Integer height;

  /**
   * 体重
   */
  private Integer weight;


  /**
   * 性别
   */
  private Integer gender;

  /**
   * 情感状态
   */
  private Integer loveType;

  private String loveId;

  /**
   * 用户状态
   */
  private Integer status;

  private String address;

  /**
   * Timestamps are kept as Strings; this class sets no format for them.
   */
  private String createTime;

  private String updateTime;


  /**
   * 上次访问时间
   */
  private String lastVisitTime;


  /**
   * 相册
   */
  private List<GalleryBean> gallery;


  /**
   * 使用的设备（可能有多台）
   */
  private List<UserDeviceBean> devices;


  private HeartSummary heartSummary;


  /**
   * 是否关注了此人
   */
  private boolean following;


  /**
   * 自己查询
   */
  private boolean self;


  /**
   * Static nested class, so it can be built without a UserProfileBean instance.
   */
  @Data
  public static class GalleryBean {

    private Integer slot;
    private String imageUrl;
    /**
     * Primitive int, so it reads 0 when never set, while the Integer slot reads null.
     */
    private int status;


    /**
     * 本地使用的，指向本地文件
     */
    private String localFile;
  }


}
