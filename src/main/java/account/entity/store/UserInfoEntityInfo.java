package account.entity.store;

import cn.com.cybetix.pick.app.account.entity.Relationship;
import cn.com.cybetix.pick.app.account.entity.UserInfo;
import cn.com.cybetix.pick.app.account.entity.UserInfoCursor;
import cn.com.cybetix.pick.app.pick.SDColor;
import cn.com.cybetix.pick.utils.jsonadapter.RelationShipConverter;
import cn.com.cybetix.pick.utils.jsonadapter.SdColorFormatAdapter;
import cn.com.cybetix.pick.utils.jsonadapter.UserPhotoConverter;

import i.b.h_2;

import java.util.ArrayList;

/**
 * Describes how UserInfo maps to stored properties. Each h_2 receives this instance, its index in
 * allProperties, its id from BoxStoreFactory, a Java type and a name.
 */
public final class UserInfoEntityInfo implements i.b.c_2<UserInfo> {
    public static final Class<UserInfo> entityClass = UserInfo.class;

    public static final i.b.k.a<UserInfo> cursorFactory = new UserInfoCursor.Factory();
    public static final IdGetter idGetter = new IdGetter();

    /**
     * This must be declared before the properties. Static fields initialise in order, so any
     * property declared above it would receive null.
     */
    public static final UserInfoEntityInfo instance = new UserInfoEntityInfo();

    /**
     * Only this property uses the form with true. idGetter also reads getUserId(), so the two
     * refer to the same value.
     */
    public static final h_2<UserInfo> userIdProperty = new h_2<>(instance, 0, 2, long.class, "userId", true, "userId");

    public static final h_2<UserInfo> userNameProperty = new h_2<>(instance, 1, 3, String.class, "userName");

    public static final h_2<UserInfo> ageProperty = new h_2<>(instance, 2, 27, int.class, "age");

    public static final h_2<UserInfo> birthDayProperty = new h_2<>(instance, 3, 15, String.class, "birthDay");

    public static final h_2<UserInfo> mobileProperty = new h_2<>(instance, 4, 5, String.class, "mobile");

    public static final h_2<UserInfo> countryProperty = new h_2<>(instance, 5, 16, String.class, "country");

    public static final h_2<UserInfo> provinceProperty = new h_2<>(instance, 6, 17, String.class, "province");

    public static final h_2<UserInfo> cityProperty = new h_2<>(instance, 7, 18, String.class, "city");

    public static final h_2<UserInfo> districtProperty = new h_2<>(instance, 8, 19, String.class, "district");

    public static final h_2<UserInfo> genderProperty = new h_2<>(instance, 9, 7, int.class, "gender");

    public static final h_2<UserInfo> statusProperty = new h_2<>(instance, 10, 6, int.class, "status");

    public static final h_2<UserInfo> newRegUserProperty = new h_2<>(instance, 11, 28, boolean.class, "newRegUser");

    public static final h_2<UserInfo> avatarProperty = new h_2<>(instance, 12, 8, String.class, "avatar");

    public static final h_2<UserInfo> avatarMiddleUrlProperty =
            new h_2<>(instance, 13, 9, String.class, "avatarMiddleUrl");

    public static final h_2<UserInfo> avatarSmallUrlProperty =
            new h_2<>(instance, 14, 10, String.class, "avatarSmallUrl");

    public static final h_2<UserInfo> backgroundUrlProperty = new h_2<>(instance, 15, 21, String.class, "backgroundUrl");

    /**
     * Stored as a String and handed SdColorFormatAdapter together with SDColor, the type the
     * entity field holds.
     */
    public static final h_2<UserInfo> avatarBackgroundColorProperty =
            new h_2<>(instance, 16, 22, String.class, "avatarBackgroundColor", false, "avatarBackgroundColor", SdColorFormatAdapter.class, SDColor.class);

    /**
     * Stored as a String, with RelationShipConverter given for the Relationship field.
     */
    public static final h_2<UserInfo> relationShipProperty =
            new h_2<>(instance, 17, 13, String.class, "relationShip", false, "relationShip", RelationShipConverter.class, Relationship.class);

    public static final h_2<UserInfo> typeProperty = new h_2<>(instance, 18, 14, int.class, "type");

    public static final h_2<UserInfo> pickCountProperty = new h_2<>(instance, 19, 24, int.class, "pickCount");

    public static final h_2<UserInfo> bePickedCountProperty = new h_2<>(instance, 20, 29, int.class, "bePickedcount");

    public static final h_2<UserInfo> createTimeProperty = new h_2<>(instance, 21, 32, long.class, "createTime");

    public static final h_2<UserInfo> descProperty = new h_2<>(instance, 22, 25, String.class, "desc");

    /**
     * The list is stored as a String, with UserPhotoConverter given for the ArrayList field.
     */
    public static final h_2<UserInfo> userPicListProperty =
            new h_2<>(instance, 23, 26, String.class, "userPicList", false, "userPicList", UserPhotoConverter.class, ArrayList.class);

    public static final h_2<UserInfo> lastOnlineMsgProperty =
            new h_2<>(instance, 24, 30, String.class, "lastOnlineMsg");

    /**
     * Uses boxed Boolean, unlike newRegUser, so the field can hold null.
     */
    public static final h_2<UserInfo> showLocationProperty =
            new h_2<>(instance, 25, 34, Boolean.class, "showLocation");

    /**
     * Array position must equal each property's index argument, 0 through 25. Adding a property
     * means appending it here with the next index.
     */
    @SuppressWarnings("unchecked")
    public static final h_2<UserInfo>[] allProperties = new h_2[]{
            userIdProperty,
            userNameProperty,
            ageProperty,
            birthDayProperty,
            mobileProperty,
            countryProperty,
            provinceProperty,
            cityProperty,
            districtProperty,
            genderProperty,
            statusProperty,
            newRegUserProperty,
            avatarProperty,
            avatarMiddleUrlProperty,
            avatarSmallUrlProperty,
            backgroundUrlProperty,
            avatarBackgroundColorProperty,
            relationShipProperty,
            typeProperty,
            pickCountProperty,
            bePickedCountProperty,
            createTimeProperty,
            descProperty,
            userPicListProperty,
            lastOnlineMsgProperty,
            showLocationProperty
    };

    @Override
    public h_2<UserInfo>[] A() {
        return allProperties;
    }

    @Override
    public Class<UserInfo> C() {
        return entityClass;
    }

    /**
     * Must match the entity name given in BoxStoreFactory.buildModel.
     */
    @Override
    public String D() {
        return "UserInfo";
    }

    /**
     * Equals the entity id 1 that BoxStoreFactory.buildModel assigns to UserInfo.
     */
    @Override
    public int F() {
        return 1;
    }

    @Override
    public i.b.k.a<UserInfo> E() {
        return cursorFactory;
    }

    @Override
    public i.b.k.b<UserInfo> z() {
        return idGetter;
    }

    public static final class IdGetter implements i.b.k.b<UserInfo> {
        @Override
        public long a(UserInfo object) {
            // A null object throws NullPointerException here.
            return object.getUserId();
        }
    }
}
