package app.feedback.urls

import app.ota.core.ServerConfig

object FeedbackUrls {

    /**
     * Both base URLs are copied from ServerConfig once, when this object is first used; later
     * changes to ServerConfig are not seen here. An unset URL reads as empty.
     */
    var feedbackH5Url: String = ServerConfig.feedbackH5Url ?: ""
    var feedbackServerUrl: String = ServerConfig.feedbackServerUrl ?: ""
    var uploadPath: String = "/feedback-app/ocs/putobjectapp"
    var myFeedbackPath: String = "/myFeedback?isFromNotification=true"
    var checkFaqPath: String = "/feedback-app/faqcateType/checkFaqCateAndHotFaq"
    //获取未读反馈消息
    var queryNoReadCountPath: String = "/feedback-app/feedback/queryNoReadCountNew"
}
