/*
 * Holds the chat emoticon table as a single JSON text. The text is one object with an "expression"
 * array, and each element pairs a bracketed key with the image address to show for it. The class
 * has no behavior. A reader parses the string and looks up an image by its key.
 */
package app.config;

import org.jetbrains.annotations.NotNull;

/**
 * 聊天表情的JSON配置（key与图片地址）
 */
public final class EmotionConfig {
    /**
     * The only instance, since all data sits in the static constant.
     */
    public static final EmotionConfig INSTANCE = new EmotionConfig();

    /**
     * Holds 23 entries: twelve keys from [C01] to [D02] in pairs, then [J01] through [J11]. The
     * keys include their square brackets, so matching against chat text has to include them too,
     * for example the whole token "[J05]". The entries are kept as escaped JSON, so adding one
     * means inserting a new object with both key and url and keeping the commas between elements
     * valid.
     */
    @NotNull
    public static final String EXPRESSION_JSON = "{\n  \"expression\": [\n    {\n      \"key\": \"[C01]\",\n      \"url\": \"https://cdn.example/cdn/img/emotion/teacher_a1.png\"\n    },\n    {\n      \"key\": \"[C02]\",\n      \"url\": \"https://cdn.example/cdn/img/emotion/teacher_a2.png\"\n    },\n    {\n      \"key\": \"[T01]\",\n      \"url\": \"https://cdn.example/cdn/img/emotion/teacher_b1.png\"\n    },\n    {\n      \"key\": \"[T02]\",\n      \"url\": \"https://cdn.example/cdn/img/emotion/teacher_b2.png\"\n    },\n    {\n      \"key\": \"[S01]\",\n      \"url\": \"https://cdn.example/cdn/img/emotion/teacher_c1.png\"\n    },\n    {\n      \"key\": \"[S02]\",\n      \"url\": \"https://cdn.example/cdn/img/emotion/teacher_c2.png\"\n    },\n    {\n      \"key\": \"[H01]\",\n      \"url\": \"https://cdn.example/cdn/img/emotion/teacher_d1.png\"\n    },\n    {\n      \"key\": \"[H02]\",\n      \"url\": \"https://cdn.example/cdn/img/emotion/teacher_d2.png\"\n    },\n    {\n      \"key\": \"[Z01]\",\n      \"url\": \"https://cdn.example/cdn/img/emotion/teacher_e1.png\"\n    },\n    {\n      \"key\": \"[Z02]\",\n      \"url\": \"https://cdn.example/cdn/img/emotion/teacher_e2.png\"\n    },\n    {\n      \"key\": \"[D01]\",\n      \"url\": \"https://cdn.example/cdn/img/emotion/teacher_f1.png\"\n    },\n    {\n      \"key\": \"[D02]\",\n      \"url\": \"https://cdn.example/cdn/img/emotion/teacher_f2.png\"\n    },\n    {\n      \"key\": \"[J01]\",\n      \"url\": \"https://cdn.example/cdn/img/emotion/aini.png\"\n    },\n    {\n      \"key\": \"[J02]\",\n      \"url\": \"https://cdn.example/cdn/img/emotion/baozaofantan.png\"\n    },\n    {\n      \"key\": \"[J03]\",\n      \"url\": \"https://cdn.example/cdn/img/emotion/damie.png\"\n    },\n    {\n      \"key\": \"[J04]\",\n      \"url\": \"https://cdn.example/cdn/img/emotion/emm.png\"\n    },\n    {\n      \"key\": \"[J05]\",\n      \"url\": \"https://cdn.example/cdn/img/emotion/huaji.png\"\n    },\n    {\n      \"key\": \"[J06]\",\n      \"url\": \"https://cdn.example/cdn/img/emotion/huazhongdian.png\"\n    },\n    {\n      \"key\": \"[J07]\",\n      \"url\": \"https://cdn.example/cdn/img/emotion/ku.png\"\n    },\n    {\n      \"key\": \"[J08]\",\n      \"url\": \"https://cdn.example/cdn/img/emotion/nihao.png\"\n    },\n    {\n      \"key\": \"[J09]\",\n      \"url\": \"https://cdn.example/cdn/img/emotion/shengqi.png\"\n    },\n    {\n      \"key\": \"[J10]\",\n      \"url\": \"https://cdn.example/cdn/img/emotion/xingxingyan.png\"\n    },\n    {\n      \"key\": \"[J11]\",\n      \"url\": \"https://cdn.example/cdn/img/emotion/zhenjing.png\"\n    }\n  ]\n}";
}
