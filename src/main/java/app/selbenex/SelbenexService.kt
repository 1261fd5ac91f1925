package app.selbenex

import en.c0_2
import flipboard.jira.model.Issue
import flipboard.jira.model.IssueResponse
import flipboard.jira.model.SelectedSection
import flipboard.jira.model.User
import sk.b_2
import sk.l_2
import zn.a_2
import zn.f_2
import zn.k_2
import zn.o_2
import zn.q_2
import zn.s_2
import zn.t_2
import zn.y_2

interface SelbenexService {

    @k_2("Content-Type: application/json;charset=UTF-8")
    @o_2("issue")
    fun createIssue(@a_2 issue: Issue): l_2<IssueResponse>

    /**
     * The FL- prefix is fixed, so callers pass only the number: "123" requests issue/FL-123.
     */
    @f_2("issue/FL-{issueKey}")
    suspend fun getIssue(@s_2("issueKey") key: String): Issue

    /**
     * The path already carries username= with an empty value, and nothing here fills it.
     */
    @f_2("user/search?username=")
    fun searchUsers(@t_2("query") query: String): l_2<List<User>>

    @f_2
    suspend fun getSelectedSection(@y_2 url: String): SelectedSection

    /**
     * Each part string closes its own quote and appends a filename, so the file name travels
     * inside the part name; keep that quote pattern when adding parts.
     */
    @zn.l_2
    @k_2("X-Atlassian-Token: no-check")
    @o_2("issue/{issueIdOrKey}/attachments")
    fun uploadAttachments(
        @s_2("issueIdOrKey") projectIdOrKey: String,
        @q_2("file\"; filename=\"history.json")
        history: c0_2,
        @q_2("file\"; filename=\"selectedSection.json")
        selectedSection: c0_2,
        @q_2("file\"; filename=\"itemsOnPage.json")
        itemsOnPage: c0_2,
        @q_2("file\"; filename=\"userState.json")
        userState: c0_2,
        @q_2("file\"; filename=\"appSharedPrefs.json")
        appSharedPrefs: c0_2,
        @q_2("file\"; filename=\"userSharedPrefs.json")
        userSharedPrefs: c0_2,
        @q_2("file\"; filename=\"favorites.json")
        favorites: c0_2,
        @q_2("file\"; filename=\"apiRequests.json")
        apiRequests: c0_2,
        @q_2("file\"; filename=\"adRequests.json")
        adRequests: c0_2,
        @q_2("file\"; filename=\"screenshot.jpg")
        screenshot: c0_2,
        @q_2("file\"; filename=\"experiments.txt")
        experiments: c0_2,
        @q_2("file\"; filename=\"networkInfo.json")
        networkInfo: c0_2,
        @q_2("file\"; filename=\"config.json")
        config: c0_2,
        @q_2("file\"; filename=\"logcat.txt")
        logcat: c0_2
    ): b_2
}
