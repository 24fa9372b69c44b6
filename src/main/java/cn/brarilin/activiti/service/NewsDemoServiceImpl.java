/*
 * Manages NewsDemo items through their approval lifecycle. It saves and edits them with attachment
 * links, starts or revokes the NEW_APPR_DEMO Activiti flow, records approval outcomes as state
 * codes and lists items by state and time window. saveOrUpdate chooses edit or insert by whether
 * the entity has an ID, then builds start variables and starts the flow with that ID as business
 * key. The approval callbacks map outcomes onto states through changeNewsState: refuse and revoke
 * give END, back gives INV, approve gives PUB. The list queries fill a NewParam with the session
 * user or organisation, a time column, state filters and a start date from countTimeByTIMESPACE,
 * then call queryListByCondition. Attachment ids arrive as a comma-separated string and are linked
 * under the CO_NEWS type.
 */
package cn.brarilin.activiti.service;

import cn.brarilin.activiti.dao.NewsDemoDao;
import cn.brarilin.activiti.dao.NewsDemoDaoImpl;
import cn.brarilin.activiti.entity.NewsDemo;
import cn.brarilin.activiti.param.NewParam;
import cn.brarilin.system.dao.AppendixDao;
import cn.brarilin.system.util.ArrayUtils;
import cn.brarilin.system.util.DataUtil;
import cn.brarilin.system.util.DateUtil;
import cn.brarilin.system.util.StringUtil;
import cn.brarilin.system.web.Result;
import cn.brarilin.system.web.ServletUtil;
import cn.brarilin.system.web.SpringInit;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * <p>
 *   服务实现类
 * </p>
 *
 */
@Service
public class NewsDemoServiceImpl implements NewsDemoService {

    @Autowired
    private NewsDemoDao newsDemoDao;

    @Autowired
    private AppendixDao appendixDao;
    @Autowired
    private ActivitiDoTaskService activitiDoTaskService;
    @Autowired
    private ActivitiService activitiService;

    @Override
    public Result save(NewsDemo news, String appendixIdStr) {
        //来源录入
        news.setSOURCE("MANU");
        //创建时间，修改时间
        Date time = new Date();
        // The same Date instance goes into both create and update time, so a new item starts with
        // identical timestamps.
        news.setCREATE_TIME(time);
        news.setUPDATE_TIME(time);
        //创建者
        news.setCREATER(ServletUtil.getSessionCurrentUser().getID());
        news.setORG_UNIT_ID(ServletUtil.getCurrentCorpOrgId());
        // Attachments are linked after the insert using news.getID(), so the ID must be set on the
        // entity by then.
        newsDemoDao.save(news);
        //关联附件
        this.relevanceAppendix(appendixIdStr, news.getID());

        Result result = new Result(news);
        return result;
    }

    @Override
    public Result getNewsById(String id) {
        NewsDemo news = newsDemoDao.get(id);
        Result result = new Result(news);
        return result;
    }
    /**
     * 根据发布id，当前用户id，查询info对象，并返回它是否被当前用户推送过的标识
     * @param newsId
     * @param userId
     * @return
     */
    @Override
    public Result getNewsInfoById(String newsId, String userId) {
        // userId does not affect the result: the map holds the loaded entity under "news" and the
        // flag under "isRecommend".
        NewsDemo news = newsDemoDao.get(newsId);
        // 标识当前稿件是否被当前用户推送过，目前固定为false
        boolean isRecommend = false;

        Map<String, Object> map = new HashMap<String, Object>();
        map.put("news", news);
        map.put("isRecommend",isRecommend);
        Result result = new Result(map);
        return result;
    }
    /**
     * 更新点赞标识
     * @param newsId
     * @param userId
     * @param isLike
     * @return
     */
    @Override
    public Result updateNewsIsLike(String newsId, String userId, String isLike) {
        NewsDemo news = newsDemoDao.get(newsId);
        // The entity is loaded by newsId and passed straight to update; the returned Result
        // carries no payload.
        newsDemoDao.update(news);
        Result result = new Result();
        return result;
    }
    @Override
    public Result getNewsList(NewsDemo news, String dateType, String queryType) {
        List<Map> idList = null;
        String[] ids = new String[0];
        StringBuilder str = new StringBuilder();
        String creater = "";
        // With any non-empty queryType, CREATER is cleared on the caller's entity so the list
        // query does not filter by creator. The original creator is kept for the "all" branch
        // below.
        if (queryType != null && !"".equals(queryType)) {
            //创建者保存，将其置空，不按创建者筛选，使用接受者id筛选,申请页面也属于接受者id
            creater = news.getCREATER();
            news.setCREATER("");
            if (idList != null && idList.size() > 0) {
                for (Map map : idList) {
                    str.append(map.get("DATA_ID") + ",");
                }
                ids = str.toString().split(",");
            }
        }
        // 获取所有贡献者的稿件数据
        if (StringUtil.isNotEmpty(news.getCONTRIBUTORS())) {

            // "all" is matched case-sensitively, while the "applay" check that skips collecting
            // ids ignores case.
            if (news.getCONTRIBUTORS().equals("all")) {
                //申请状态下不查询全部贡献者的稿件
                if (!StringUtil.equalsIgnoreCase("applay", queryType)) {
                    List<Map> listAll = newsDemoDao.queryNewsIdsByCreater(creater);
                    if (listAll != null && listAll.size() > 0) {
                        for (Map map : listAll) {
                            str.append(map.get("ID") + ",");
                        }
                        ids = str.toString().split(",");
                    }
                }
            } else {
                // Any other non-empty CONTRIBUTORS value replaces CREATER, narrowing the list to
                // that contributor.
                news.setCREATER(news.getCONTRIBUTORS());
            }
        }
        // The query receives the entity as changed above, and the caller's object keeps those
        // changes.
        List list = newsDemoDao.getNewsList(news, dateType);
        Result result = new Result(list);
        return result;
    }
    @Override
    public Result setTop(NewsDemo news) {
        Date time = new Date();
        // Pinning is recorded as the current time in STICKY_TIME, and then the whole entity is
        // written back.
        news.setSTICKY_TIME(time);
        this.newsDemoDao.update(news);
        Result result = new Result(news);
        return result;
    }
    @Override
    public Result editNews(NewsDemo news,String appendixIdStr) {
        //修改时间
        Date time = new Date();
        news.setUPDATE_TIME(time);
        //如果修改了附件，
        this.relevanceAppendix(appendixIdStr,news.getID());
        //如果状态为删除则撤销对应流程，否则更新稿件
        if("DEL".equals(news.getSTATE())) {
            // For state DEL only the flow for this ID is revoked. The entity, including the
            // UPDATE_TIME set above, is not updated by this method. Attachments are relinked first
            // in both cases.
            activitiService.revokeFlow("NEW_APPR_DEMO", news.getID(), null);
        }else {
            newsDemoDao.update(news);
        }
        Result result = new Result(news);
        return result;
    }
    @Override
    public Result newsVerify(NewsDemo news, String verifyIdea, String approveType,String userId, String appendixIdStr) {
        // Only an exact "AGREE" moves the item to PPUB; any other value, including null, sets INV.
        if("AGREE".equals(approveType)) {
            news.setSTATE("PPUB");
        }
        else {
            news.setSTATE("INV");// 审核被拒绝 状态时未通过（INV）
        }
        newsDemoDao.update(news);
        //关联附件
        this.relevanceAppendix(appendixIdStr,news.getID());
        // The result wraps the updated entity in a map under "news".
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("news", news);
        Result result = new Result(map);
        return result;
    }
    @Override
    public Result newsIssue(NewsDemo news,String state, String appendixIdStr) {
        //此时前台传入的news对象只有单个属性
        news.setSTATE(state);
        // The given state and the current time overwrite whatever the incoming entity held, before
        // update and attachment linking.
        news.setUPDATE_TIME(new Date());
        newsDemoDao.update(news);
        this.relevanceAppendix(appendixIdStr,news.getID());
        Result result = new Result(news);
        return result;

    }
    /**
     * Joins the named property of each row with commas, trims the trailing comma and splits again.
     * Example: rows with values a, b give [a, b]. A null value becomes the text null. Trailing
     * empty values vanish because split drops trailing empty strings. Empty input returns a
     * one-element array holding an empty string.
     */
    public String[] listChangeStringArray(List<Map> list, String propertyName) {
        StringBuffer prjIdString = new StringBuffer("");
        if (list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                prjIdString.append(list.get(i).get(propertyName) + ",");//有的是BUSINESS_KEY，有的是ATTENTION_ID
            }
            prjIdString.setLength(prjIdString.length() - 1);
            String[] prjIds = prjIdString.toString().split(",");
            return prjIds;
        }
        return new String[] { "" };
    }
    @Override
    public Result queryUserByCorpOrgId(String corpOrgId) {
        List corpOrgUserList = null;
        Result result = new Result(corpOrgUserList);
        return result;
    }
    @Override
    public Result newsRecommend(NewsDemo news, String userId, String recommendNote) {
        // 已推荐过的稿件不再推荐
        String origNewsId = news.getID();
        // When the DAO reports the id as already recommended, the method returns null rather than
        // a Result, so callers must handle null.
        boolean isRecommand = newsDemoDao.isRecommend(origNewsId);
        if(isRecommand){
            return null;
        }
        // The recommended copy restarts with zero counts, state PAUTH and fresh timestamps, and is
        // passed to save rather than update.
        news.setREAD_COUNT(0);
        news.setLIKE_COUNT(0);
        news.setSTATE("PAUTH");
        news.setCREATE_TIME(new Date());
        news.setUPDATE_TIME(new Date());
        newsDemoDao.save(news);
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("news", news);
        Result result = new Result(map);
        return result;
    }

    public void relevanceAppendix(String appendixIdStr, String newsId) {
        // A null or empty string skips linking. Otherwise the string is split on commas and each
        // id is linked to newsId under CO_NEWS.
        if(StringUtil.isNotEmpty(appendixIdStr)) {
            String[] appendixIds = appendixIdStr.split(",");
            //保存完news后，更新附件关联关系
            appendixDao.updateRelations(appendixIds,"CO_NEWS",newsId);
        }
    }

    @Override
    public void changeNewsState(String state,String id) {
        // The DAO implementation is fetched from SpringInit on every call, and this local variable
        // shadows the injected newsDemoDao field.
        NewsDemoDaoImpl newsDemoDao = (NewsDemoDaoImpl) SpringInit.getBean(NewsDemoDaoImpl.class);
        newsDemoDao.changeNewsState(state,id);
    }

    @Override
    public Result queryRecommendList(String recommendstate, NewsDemo news, String dateType) {
        List approveList = null;
        String[] ids = new String[0];
        // approveList is null here, so ids stays an empty array when the DAO is called.
        if(approveList!=null)
            ids = ArrayUtils.toArray(approveList,"ID");
        StringBuilder str = new StringBuilder();
        List recommendNewList = newsDemoDao.getRecommendNewList(ids,recommendstate,news,dateType);
        Result result = new Result(recommendNewList);
        return result;
    }
    @Override
    public void saveOrUpdate(NewsDemo vo, String appendixIdStr) {
        // An empty ID selects insert through save; any other ID goes through editNews. Either way
        // the flow is then started with vo.getID() as business key.
        if (DataUtil.isNotEmpty(vo.getID())) {
            //该vo已有主键，调用修改
            this.editNews(vo, appendixIdStr);
        } else {
            //该vo主键未生成，调用普通保存
            this.save(vo, appendixIdStr);
        }

        //启动流程用的vo(需要的字段要在这里添加)
        Map map = new HashMap<>();
        //系统控制所需参数
        map.put("businessKey", vo.getID());
        // TYPE and NEWS_GROUP both carry the news group value.
        map.put("TYPE", vo.getNEWS_GROUP());
        map.put("TITILE", vo.getTITILE());
        map.put("CREATER_HR_STAFF_INFO", ServletUtil.getSessionCurrentUser().getNAME()); //申请人
        map.put("NEWS_GROUP", vo.getNEWS_GROUP());
        // CREATE_TIME is formatted from PUBLISH_TIME as yyyy-MM-dd. PUBLISH_TIME below uses
        // DateUtil's default format.
        map.put("CREATE_TIME", DateUtil.dateToString(vo.getPUBLISH_TIME(),"yyyy-MM-dd"));
        map.put("state", "2"); //状态，默认第二个节点
        map.put("SUBJECT_IMG_URL", vo.getSUBJECT_IMG_URL()); //稿件主题图片
        map.put("PUBLISH_TIME", DateUtil.dateToString(vo.getPUBLISH_TIME()));
        //activiti流程中写死了field名称，上述需和流程对应
        map.put("testuser1", "");
        map.put("testuser2", "");
        //调用服务开启流程
        activitiService.startFlow("NEW_APPR_DEMO", vo.getID(), map, true);
    }


    /**
     * 拒绝，状态改为END
     */
    @Override
    public void refuseNewsAppr(String id) {
        this.changeNewsState("END",id);
    }
    /**
     * 撤销，状态改为END
     */
    @Override
    public void revokeNewsAppr(String id) {
        this.changeNewsState("END",id);
    }
    /**
     * 退回，状态改为未通过（INV）
     */
    @Override
    public void backNewsAppr(String id) {
        this.changeNewsState("INV",id);
    }
    /**
     * 审核通过，状态改为PUB
     */
    @Override
    public void approveNewsAppr(String id) {
        this.changeNewsState("PUB",id);
    }

    @Override
    public List<Map> queryTempAndInvNews(NewParam param) {
        // Limited to the session user's drafts (TEMP) and failed items (INV), with time measured
        // on UPDATE_TIME.
        param.setCREATER(ServletUtil.getSessionCurrentUser().getID());
        param.setTIMEMODE("UPDATE_TIME");
        param.setSTATES(new String[]{"TEMP","INV"});
        List list = newsDemoDao.queryListByCondition(param);
        return list;
    }

    @Override
    public List<Map> queryApprNews(NewParam param) {
        param.setCREATER(ServletUtil.getSessionCurrentUser().getID());
        param.setTIMEMODE("UPDATE_TIME");
        // A single STATUS is set here rather than the STATES array, selecting the session user's
        // items in PAUTH.
        param.setSTATUS("PAUTH");
        List list = newsDemoDao.queryListByCondition(param);
        return list;
    }

    @Override
    public List<Map> queryPpubNews(NewParam param) {
        // No creator or organisation limit is set, and publish-status filtering is FALSE for PUB
        // and CAN items.
        param.setTIMEMODE("UPDATE_TIME");
        param.setSTATES(new String[]{"PUB","CAN"});
        param.setFilterPublishStatus("FALSE");
        List list = newsDemoDao.queryListByCondition(param);
        return list;
    }

    @Override
    public List<Map> queryPubNews(NewParam param) {
        param.setTIMEMODE("UPDATE_TIME");
        // The current organisation's PUB items, with filtering TRUE and an optional start date
        // from TIMESPACE.
        param.setSTATUS("PUB");
        param.setFilterPublishStatus("TRUE");
        this.countTimeByTIMESPACE(param);
        param.setORG_UNIT_ID(ServletUtil.getCurrentCorpOrgId());
        List list = newsDemoDao.queryListByCondition(param);
        return list;
    }

    @Override
    public List queryOrgListByCondition(NewParam param) {
        String corpOrgId = ServletUtil.getCurrentCorpOrgId();
        // Unlike the other queries, time is measured on PUBLISH_TIME, no state is set and sticky
        // ordering is always on.
        param.setORG_UNIT_ID(corpOrgId);
        param.setTIMEMODE("PUBLISH_TIME");
        //一定要置置顶时间排序
        param.setSortByStick(true);
        this.countTimeByTIMESPACE(param);
        param.setFilterPublishStatus("TRUE");
        List list = newsDemoDao.queryListByCondition(param);
        return list;
    }

    private void countTimeByTIMESPACE(NewParam param) {
        // timeStar is set only for recognised codes, each from a DateUtil helper applied to now;
        // for example, WEEK uses getOneWeekBefore(now). ALL, unknown codes or an empty TIMESPACE
        // leave any timeStar already on the param unchanged.
        if (DataUtil.isNotEmpty(param.getTIMESPACE())){
            Date currentDate = new Date();
            switch (param.getTIMESPACE()) {
                case "WEEK":
                    param.setTimeStar(DateUtil.getOneWeekBefore(currentDate));
                    break;
                case "HALF_MONTH":
                    param.setTimeStar(DateUtil.getMonthMINDateTime(currentDate));
                    break;
                case "HALF_SEASON":
                    param.setTimeStar(DateUtil.getThreeMonthBefore(currentDate));
                    break;
                case "HALF_YEAR":
                    param.setTimeStar(DateUtil.getSixMonthBefore(currentDate));
                    break;
                case "YEAR":
                    param.setTimeStar(DateUtil.getYearMINDateTime(currentDate));
                    break;
                case "ALL":
                default:
                    break;
            }
        }
    }

    @Override
    public List queryMyListByCondition(NewParam param) {
        // Lists the session user's items by UPDATE_TIME with no state filter, optionally limited
        // by TIMESPACE.
        String creater = ServletUtil.getSessionCurrentUser().getID();
        param.setTIMEMODE("UPDATE_TIME");
        param.setCREATER(creater);
        this.countTimeByTIMESPACE(param);
        List list = newsDemoDao.queryListByCondition(param);
        return list;
    }

}
