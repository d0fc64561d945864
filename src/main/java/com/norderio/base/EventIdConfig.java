package com.norderio.base;

/**
 * 用来配置事件统计的 pageId 和 buttonId
 */
public enum EventIdConfig {
    /**
     * EventAgent joins pageId and buttonId into the event id, so (1005, 3) is sent as "10053".
     * Keep each pair distinct and keep existing values fixed, otherwise events already recorded
     * under an id are mixed with new ones.
     */
    DefaultPageCamera(1000, 0), //进入首页-拍照
    DefaultPagePhotoGraph(1000, 1), //进入首页-相册
    DefaultPageFeedback(1000, 2), //进入首页-投诉
    CameraPageShutter(1001, 0), //相机页-拍照点击
    CameraPageFlash(1001, 1), //相机页-关闭闪光灯
    CameraPageSwitchCamera(1001, 2), //相机页-切换摄像头
    CameraPageShutdown(1001, 3), //相机页面-关闭相机
    CameraPagePhotoGraph(1001, 4), //相机页面-相册
    PhotoGraphPageSwitch(1002, 0), //相册点击切换按钮
    FeedbackPageBack(1003, 0), //进入首页-投诉-点击返回
    FeedbackPageSubmit(1003, 1), //进入首页-投诉-提交成功
    CropPageReselect(1004, 0), //识别页-重选图片
    CropPageUse(1004, 1), //识别图片
    CropPageQuestion(1004, 3), //识别页-拍摄注意事项点击
    ResultPageReselect(1005, 0), //结果页-重新选择
    ResultPageShare(1005, 1), //结果页-点击分享
    ResultPageNo(1005, 2), //选择按钮-否
    ResultPageYes(1005, 3), //选择按钮-是
    ResultPageSubmmit(1005, 4), //结果页-投诉-点击提交按钮
    ResultPageClickProduct(1005, 5), //结果页-点击产品进入详情页
    ProductDetailPageTaobao(1006, 0), //点击"该款有售"按钮
    ProductDetailPageJsError(1006, 1), //点击跳转失败
    ProductDetailPageBuy(1006, 2), //完成购买
    SharePageWeixin(1007, 0), //微信朋友圈微信收藏非好友中任意一个点击
    SharePageFriends(1007, 1), //异步请求朋友库
    SharePageWeibo(1007, 2), //按钮点击
    SharePageBack(1007, 3), //点击返回按钮
    NoResultPageTeach(1008, 0), //无结果页点击如何拍摄好看些
    NoResultPageNo(1008, 1), //无结果页点击兴趣图
    NoResultPageBack(1008, 2), //无结果页点击返回
    End(9999, 9999);

    private EventIdConfig(int pageId, int buttonId) {
        this.pageId = pageId;
        this.buttonId = buttonId;
    }

    private int pageId;
    private int buttonId;

    public int getPageId() {
        return pageId;
    }

    public int getButtonId() {
        return buttonId;
    }
}
