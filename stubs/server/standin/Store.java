/*
 * Stand-in for the backend's data (which can't be had): an in-memory store loaded from
 * stubs/server/seed.json, kept only for the run.
 */
package standin;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Store
{
    public static final String SEED = "stubs/server/seed.json";

    public List<Area> areas = new ArrayList<>();
    public List<Scope> scopes = new ArrayList<>();
    public List<Account> accounts = new ArrayList<>();
    public List<ScoreRecord> scoreRecords = new ArrayList<>();
    public List<Message> messages = new ArrayList<>();
    public List<Order> orders = new ArrayList<>();
    public List<ChannelPerson> channelPersons = new ArrayList<>();
    public String customerServicePhone;
    public String verCode;
    public String forceUpdate;
    public String downloadUrl;
    public List<String> scoreAmounts = new ArrayList<>();
    public Map<String, String> captchas = new HashMap<>();
    public long orderSeq;

    public static Store load()
    {
        try (Reader reader = new InputStreamReader(Files.newInputStream(Paths.get(SEED)), StandardCharsets.UTF_8))
        {
            return new Gson().fromJson(reader, Store.class);
        } catch (IOException e)
        {
            throw new IllegalStateException("cannot read " + SEED, e);
        }
    }

    public Account byUsername(String username)
    {
        for (Account a : accounts)
        {
            if (a.username.equals(username))
            {
                return a;
            }
        }
        return null;
    }

    public Account byMobilePhone(String phone)
    {
        for (Account a : accounts)
        {
            if (phone.equals(a.mobilePhone))
            {
                return a;
            }
        }
        return null;
    }

    public static class Area
    {
        public long id;
        public long parentId;
        public String name;
    }

    public static class Scope
    {
        public long scopeId;
        public long parentId;
        public String scopeName;
    }

    /** A shop (role 5) or one of its employees (role 6, shop = the owner's id). */
    public static class Account
    {
        public long id;
        public String username;
        public String password;
        public String roleId;
        public String auditFlag;
        public String memo;
        public Long shop;
        public String mobilePhone;
        public String email;
        // shop
        public String payPassword;
        public String contactName;
        public String contactPhone;
        public String companyAreaId;
        public String address;
        public String scopeId;
        public String scopeType;
        public String companyName;
        public String enterpriseType;
        public String isMaster;
        public String businessLicenseCode;
        public String legalPersonName;
        public String idCard;
        public String businessLicensePhoto;
        public String businessLicensePhotoId;
        public String idCardFront;
        public String idCardFrontId;
        public String idCardBack;
        public String idCardBackId;
        public String shopId;
        public String isBind;
        public String invitationCode;
        public long restScore;
        public long warningScore;
        public String jifen;
        public String content;
        public String imageAuditView;
        public String shibai;
        public String oneImageUrl;
        public String twoImageUrl;
        public String threeImageUrl;
        public String fourImageUrl;
        public String fiveImageUrl;
        // employee
        public String name;
        public String gender;
        public String birthday;
        public String jobs;
        public String photo;
        public String photoId;
        public String maxSingleScores;
        public String maxDayScores;
        public boolean enabled = true;
    }

    /** action: 5 save (bought), 6 given, 7 distributed, 11 received. */
    public static class ScoreRecord
    {
        public long shop;
        public String action;
        public String operatorId;
        public String operator;
        public String score;
        public String dateTime;
    }

    public static class Message
    {
        public long shop;
        public String messageId;
        public String title;
        public String content;
        public String sendDate;
        public String isRead;
    }

    public static class Order
    {
        public long shop;
        public String sn;
        public String amount;
        public String createDate;
        public String paymentStatus;
        public String orderStatus;
        public String payUrl;
    }

    public static class ChannelPerson
    {
        public String accountId;
        public String memberPersonId;
        public String name;
        public String sn;
        public String position;
        public String phone;
        public String channelName;
        public String photo;
    }
}
