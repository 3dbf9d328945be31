package com.dorteto.facedetectsdk.common;

/**
 * 状态
 */
public enum Status {
    //初始化成功OK
    Ok,
    //人脸库初始化失败 联系技术支持
    NoInitialization,
    //人脸库已经出获取过了，无需再重复初始化
    AlreadyInitialized,
    //人脸管理初始库初始化失败，联系技术支持
    FaceManagerInitError,
    //license验证失败 联系技术支持
    LicenseInvalidOrTimeout,
    //人脸特征模块初始化失败 联系技术支持
    FeatureInitError,
    //初始化DB文件失败 联系技术支持
    DbInitError,
    //sdk初始化失败 联系技术支持
    SDKInitError,
    //SDK不支持红外活体检测  当前SDK接口不支持红外判断 联系技术支持
    SDKNotSupportInfrared,
    //参数有问题  请严格检查输入参数
    ParameterError,
    //人脸检测失败 内部图片格式处理有问题 联系技术支持
    DetectFaceError,
    //人脸检测失败 内部返回的人脸数目为 0
    DetectNoFace,
    //人脸检测的精度有问题 设置的阈值不对 请检查阈值设置是否合理
    DetectFDSoreLow,
    //申请授权出现异常，请检查参数后重新尝试 请检测申请到授权的参数是否正确
    AuthorizationApplyError,
    //校验授权参数出错，请检查参数后重新尝试 请检测校验的参数是否正确
    AuthorizationVerifyFail,
    //授权成功 授权成功
    AuthorizationDone,
    //人脸输入图片不符合要求：人脸框未在中心 输入图片人脸未居中
    FaceRectIsNotCenterPic,
    //人脸输入图片不符合要求：注册数量达到上限 注册已达到最大数量
    UpperLimitOfRegistration,
    //人脸输入图片不符合要求：非正脸 请正视摄像头
    NotRightFace,
    //人脸区域的光照分布不合理：过暗或过亮 注册的人脸图片过暗或过亮
    FaceBrightnessDarkOrLight,
    //人脸过于模糊 注册参数人脸图片过于模糊
    FaceTooBlur,
    //人脸尺寸太小 请使人脸占整张图片大部分
    FaceTooSmall,
    //人脸已存在 请勿重复注册同一个人脸
    FaceChecking,
    //人脸中有遮挡：佩戴口罩、墨镜等面部遮挡，影响人脸识别 人脸遮挡
    FaceCover,
    //睁闭眼 请注册睁眼状态下人脸照片
    FaceEyesClose,
    //人脸特征为空 人脸特征提取失败 联系技术支持
    FeatureIsNull,
    //人脸特征提取失败 联系技术支持
    FeatureExtractFail,
    //人脸已重复注册
    HaveRegisteredThePerson,
    //已注册的人脸数据库中跟此人脸无法匹配
    RegisterRecheckNoFace,
    //插入人脸数据失败
    DbInsertFail,
    //更新人脸数据失败
    DbUpdateFail,
    //人脸特征插入失败
    FeatureInsertFail,
    //人脸特征更新失败
    FeatureUpdateFail,
    //数据转化A失败
    Nv21ToBitmapFail,

    /**
     * Ordinals follow declaration order, so inserting a constant here shifts QueryFromDbFail and
     * anything after it. Add new results after the last constant. Renaming also changes what
     * name() returns and what valueOf accepts, so any stored or compared text must change with it.
     */
    NoRegisterInDB,
    //查询人脸结果失败
    QueryFromDbFail;

}
