package account.entity.store;

import i.b.f_2;

public class BoxStoreFactory {

    /**
     * Pairs the model bytes with UserInfoEntityInfo.instance. Both must describe the same entity
     * name, ids and property names, or the two will not line up.
     */
    public static i.b.b createStore() {
        i.b.b builder = new i.b.b(buildModel());
        builder.a(UserInfoEntityInfo.instance);
        return builder;
    }

    /**
     * For each property, the name and the first number must equal the name and id used in
     * UserInfoEntityInfo. For example, userId is 2, userName is 3 and age is 27. Each id must also
     * stay paired with the long beside it.
     */
    public static byte[] buildModel() {
        f_2 modelBuilder = new f_2();
        // This is the same id and long that the UserInfo entity gets below.
        modelBuilder .a(1, 6574779991995896532L);
        modelBuilder .b(1, 7539700329110902897L);
        modelBuilder .c(0, 0);

        // UserInfo entity with its properties
        f_2.a entityBuilder = modelBuilder.a("UserInfo");
        entityBuilder.a(1, 6574779991995896532L);
        // Repeats showLocation's id and long. At 34, that is the largest property id in use.
        entityBuilder.b(34, 6666798619214384757L);
        entityBuilder.a(1);
        f_2.b userIdBuilder = entityBuilder.a("userId", 6);
        userIdBuilder.a(2, 8873987699954317358L);
        userIdBuilder.a(133);
        entityBuilder.a("userName", 9).a(3, 6073910264491155141L);
        f_2.b ageBuilder = entityBuilder.a("age", 5);
        ageBuilder.a(27, 4588451514529276417L);
        ageBuilder.a(4);
        entityBuilder.a("birthDay", 9).a(15, 2339232037197784270L);
        entityBuilder.a("mobile", 9).a(5, 7696427399496009247L);
        entityBuilder.a("country", 9).a(16, 1304976719917487861L);
        entityBuilder.a("province", 9).a(17, 9049690695196197930L);
        entityBuilder.a("city", 9).a(18, 3598724816581228222L);
        entityBuilder.a("district", 9).a(19, 3930953693167447609L);
        f_2.b genderBuilder = entityBuilder.a("gender", 5);
        genderBuilder.a(7, 7525726953235680758L);
        genderBuilder.a(4);
        f_2.b statusBuilder = entityBuilder.a("status", 5);
        statusBuilder.a(6, 7289815450156244732L);
        statusBuilder.a(4);
        f_2.b newRegUserBuilder = entityBuilder.a("newRegUser", 1);
        newRegUserBuilder.a(28, 7457144430746837351L);
        newRegUserBuilder.a(4);
        entityBuilder.a("avatar", 9).a(8, 1060585173589539242L);
        entityBuilder.a("avatarMiddleUrl", 9).a(9, 7919698543791685732L);
        entityBuilder.a("avatarSmallUrl", 9).a(10, 1740383843874856176L);
        entityBuilder.a("backgroundUrl", 9).a(21, 7536300641407534967L);
        entityBuilder.a("avatarBackgroundColor", 9).a(22, 6779980535485618728L);
        entityBuilder.a("relationShip", 9).a(13, 414744024173303089L);
        f_2.b typeBuilder = entityBuilder.a("type", 5);
        typeBuilder.a(14, 174041714233134280L);
        typeBuilder.a(4);
        f_2.b pickCountBuilder = entityBuilder.a("pickCount", 5);
        pickCountBuilder.a(24, 8705262695824521518L);
        pickCountBuilder.a(4);
        // The lowercase "c" in "bePickedcount" is matched exactly by UserInfoEntityInfo.
        f_2.b bePickedCountBuilder = entityBuilder.a("bePickedcount", 5);
        bePickedCountBuilder.a(29, 1724296976751690430L);
        bePickedCountBuilder.a(4);
        f_2.b createTimeBuilder = entityBuilder.a("createTime", 6);
        createTimeBuilder.a(32, 7240708077336953053L);
        createTimeBuilder.a(4);
        entityBuilder.a("desc", 9).a(25, 5061392951870627163L);
        entityBuilder.a("userPicList", 9).a(26, 6675207193256834586L);
        entityBuilder.a("lastOnlineMsg", 9).a(30, 1792243685223623617L);
        f_2.b showLocationBuilder = entityBuilder.a("showLocation", 1);
        showLocationBuilder.a(34, 6666798619214384757L);
        showLocationBuilder.a(2);
        entityBuilder.c();
        return modelBuilder.a();
    }


}
