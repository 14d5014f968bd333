package com.jalvora.id_770933262200604040.application.util;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson target for the app JSON: the app id, its design (menu and content styling) and its extra
 * features. Unknown keys of the app JSON are ignored by Gson.
 */
public class JsonHelper {

    private String id;
    private DesignHelper design;
    @SerializedName("extra_features")
    private List<ExtraFeature> extraFeatures;

    public String getId() {
        return id;
    }

    public DesignHelper getDesign() {
        return design;
    }

    /**
     * Returns the first extra feature whose type equals the given one, or null when the app has
     * no such feature (or no extra features at all).
     */
    public ExtraFeature getExtraFeatureByType(String type) {
        if (extraFeatures == null) {
            return null;
        }
        for (ExtraFeature feature : extraFeatures) {
            if (type.equals(feature.getType())) {
                return feature;
            }
        }
        return null;
    }

    /**
     * "design": the menu (navigation) styling and the content (module) styling.
     */
    public static class DesignHelper {
        private Menu menu;
        private Content content;

        public Menu getMenu() {
            return menu;
        }

        public Content getContent() {
            return content;
        }
    }

    /**
     * "design.content": colors and fonts used inside the modules.
     */
    public static class Content {
        private Colors colors;
        private Fonts fonts;

        public Colors getColors() {
            return colors;
        }

        public Fonts getFonts() {
            return fonts;
        }
    }

    /**
     * "design.content.colors": color strings accepted by Color.parseColor, e.g. "#FF0000".
     */
    public static class Colors {
        @SerializedName("input_text")
        private String inputText;
        private String foreground;
        private String link;
        private String subtitle;
        private String detail;
        private String background;
        @SerializedName("topbar_background")
        private String topbarBackground;

        public String getInputText() {
            return inputText;
        }

        public String getForeground() {
            return foreground;
        }

        public String getLink() {
            return link;
        }

        public String getSubtitle() {
            return subtitle;
        }

        public String getDetail() {
            return detail;
        }

        public String getBackground() {
            return background;
        }

        public String getTopbarBackground() {
            return topbarBackground;
        }
    }

    /**
     * "fonts" of the content (text, subtitle, detail) and of the menu (text only).
     */
    public static class Fonts {
        private Font text;
        private Font subtitle;
        private Font detail;

        public Font getText() {
            return text;
        }

        public Font getSubtitle() {
            return subtitle;
        }

        public Font getDetail() {
            return detail;
        }
    }

    /**
     * One font spec: {"name", "size"}; the size is in dip.
     */
    public static class Font {
        private String name;
        private int size;

        public String getName() {
            return name;
        }

        public int getSize() {
            return size;
        }
    }

    /**
     * "design.menu": the navigation menu's layout name, fonts, colors, logo and background image.
     */
    public static class Menu {
        private String layout;
        private Fonts fonts;
        private MenuColors colors;
        private Image logo;
        @SerializedName("background_image")
        private MenuBackground backgroundImage;

        public String getLayout() {
            return layout;
        }

        public Fonts getFonts() {
            return fonts;
        }

        public MenuColors getColors() {
            return colors;
        }

        public Image getLogo() {
            return logo;
        }

        public MenuBackground getBackgroundImage() {
            return backgroundImage;
        }
    }

    /**
     * "design.menu.colors": text and background color strings.
     */
    public static class MenuColors {
        private String text;
        private String background;

        public String getText() {
            return text;
        }

        public String getBackground() {
            return background;
        }
    }

    /**
     * "design.menu.background_image": one image per orientation.
     */
    public static class MenuBackground {
        private Image portrait;
        private Image landscape;

        public Image getPortrait() {
            return portrait;
        }

        public Image getLandscape() {
            return landscape;
        }
    }

    /**
     * An image reference: {"url"}.
     */
    public static class Image {
        private String url;

        public String getUrl() {
            return url;
        }
    }

    /**
     * One entry of "extra_features", e.g. {"type": "auth"}.
     */
    public static class ExtraFeature {
        private String type;

        public String getType() {
            return type;
        }
    }
}
