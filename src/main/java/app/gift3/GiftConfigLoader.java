/*
 * Loads the gift configuration: buildRequests lists the sources from which appgiftconfig.xml may
 * be fetched, across up to three hosts from LoadParams, and parseConfig turns an XML stream into a
 * GiftVersion. Both methods override BaseConfigLoader, whose channel and loadParams fields they
 * read.
 */
package app.gift3;

import android.text.TextUtils;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import app.adconfig.AdSlotConfig;
import config.LoadParams;
import gift.GiftVersion;
import util.FileUtil;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class GiftConfigLoader extends BaseConfigLoader<GiftVersion> {
    private static final String GIFT_CONFIG_XML = "appgiftconfig.xml";

    public GiftConfigLoader(LoadParams loadParams, String channel) {
        super(loadParams, channel);
    }

    @Override
    protected List<ConfigSource> buildRequests() {

        List<ConfigSource> contextRequests = new ArrayList<>();
        // Each host gets a channel-specific request first when enabled, then the default one.
        boolean withChannel = !TextUtils.isEmpty(channel) && !"default".equals(channel);
        // requestIndex numbers sources consecutively across hosts in list order: primary,
        // secondary, tertiary. E.g. channel "x" with the primary channel enabled, a secondary host
        // without it and no tertiary gives 0 primary-channel, 1 primary-default, 2
        // secondary-default.
        int requestIndex = 0;
        // A host with an empty name contributes no source; with all three empty the list is empty.
        if (!TextUtils.isEmpty(loadParams.getPrimaryHost())) {
            if (withChannel && loadParams.isPrimaryChannelEnabled()) {
                contextRequests.add(createSource(requestIndex, loadParams.getPrimaryHost(), GIFT_CONFIG_XML, channel, true));
                requestIndex++;
            }
            contextRequests.add(createSource(requestIndex, loadParams.getPrimaryHost(), GIFT_CONFIG_XML, channel, false));
            requestIndex++;

        }

        if (!TextUtils.isEmpty(loadParams.getSecondaryHost())) {

            if (withChannel && loadParams.isSecondaryChannelEnabled()) {
                contextRequests.add(createSource(requestIndex, loadParams.getSecondaryHost(), GIFT_CONFIG_XML, channel, true));
                requestIndex++;
            }
            contextRequests.add(createSource(requestIndex, loadParams.getSecondaryHost(), GIFT_CONFIG_XML, channel, false));
            requestIndex++;
        }

        if (!TextUtils.isEmpty(loadParams.getTertiaryHost())) {
            if (withChannel && loadParams.isTertiaryChannelEnabled()) {
                contextRequests.add(createSource(requestIndex, loadParams.getTertiaryHost(), GIFT_CONFIG_XML, channel, true));
                requestIndex++;
            }
            // No increment follows because the tertiary default is the last source.
            contextRequests.add(createSource(requestIndex, loadParams.getTertiaryHost(), GIFT_CONFIG_XML, channel, false));
        }

        return contextRequests;
    }

    @Override
    public GiftVersion parseConfig(InputStream data, String encoding) throws IOException, XmlPullParserException {
        GiftVersion giftVersion = new GiftVersion();
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(data, encoding);

        // Walks every parse event once; only start tags with a name listed below are acted on, and
        // other tags are passed over.
        for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
            if (type == XmlPullParser.START_TAG) {
                String key = parser.getName();
                if ("cur_ver".equals(key)) {
                    // nextText reads the element's text and moves to its end tag, so the loop's
                    // next() continues after the element.
                    String version = parser.nextText();
                    giftVersion.setVersion(version);
                }
                // Interval is given in days, Interval_h and SubInterval in hours; all are stored in milliseconds.
                else if ("Interval".equals(key)) {
                    // With 1 as the fallback; a value of 2 days gives 2×24×3600×1000 = 172,800,000
                    // ms.
                    int interval = FileUtil.parseIntOrDefault(parser.nextText(), 1);
                    giftVersion.setInterval(interval * 24 * 3600 * 1000);
                }
                else if ("Interval_h".equals(key)) {
                    // With -1 as the fallback, only a non-negative hour count takes effect; since
                    // both tags set the same interval, whichever appears later wins, e.g. Interval
                    // 2 then Interval_h 6 leaves 21,600,000 ms.
                    int intervalHours = FileUtil.parseIntOrDefault(parser.nextText(), -1);
                    if (intervalHours >= 0) {
                        giftVersion.setInterval(intervalHours * 3600 * 1000);
                    }
                }
                else if ("SubInterval".equals(key)) {
                    // The fallback of 12 hours is 43,200,000 ms.
                    int subInterval = FileUtil.parseIntOrDefault(parser.nextText(), 12);
                    giftVersion.setSubInterval(subInterval * 3600 * 1000);
                }
                else if ("dialog_style".equals(key)) {
                    int dialogShowStyle = FileUtil.parseIntOrDefault(parser.nextText(), 0);
                    giftVersion.setGiftDialogShowStyle(dialogShowStyle);

                }
                else if ("reopen_dialog_interval".equals(key)) {
                    // Unlike the intervals, this value is stored without unit conversion; the
                    // fallback is 40,000.
                    int timeout = FileUtil.parseIntOrDefault(parser.nextText(), 40 * 1000);
                    giftVersion.setTimeout(timeout);

                }
                else if ("dialog_interval".equals(key)) {
                    int selectedInterval = FileUtil.parseIntOrDefault(parser.nextText(), -1);
                    giftVersion.setSelectedIndex(selectedInterval);
                }
                else if ("max_click_count".equals(key)) {
                    int retryCount = FileUtil.parseIntOrDefault(parser.nextText(), 3);
                    giftVersion.setRetryCount(retryCount);
                }
                else if ("ad_num".equals(key)) {
                    // Each ad_num element adds its own AdSlotConfig, so several elements yield
                    // several entries; attributes not named below are ignored, and an absent
                    // attribute leaves its setter uncalled.
                    AdSlotConfig adSlotConfig = new AdSlotConfig();
                    for (int i = 0; i < parser.getAttributeCount(); i++) {
                        String attrName = parser.getAttributeName(i);
                        String attrValue = parser.getAttributeValue(i);
                        if ("classify".equals(attrName)) {
                            adSlotConfig.setClassify(attrValue);
                        } else if ("main".equals(attrName)) {
                            adSlotConfig.setMainCount(FileUtil.parseIntOrDefault(attrValue, 5));
                        } else if ("extra".equals(attrName)) {
                            adSlotConfig.setExtraCount(FileUtil.parseIntOrDefault(attrValue, 3));
                        } else if ("banner".equals(attrName)) {
                            adSlotConfig.setBanner(attrValue);
                        } else if ("interstitial_enable".equals(attrName)) {
                            adSlotConfig.setInterstitialEnable(FileUtil.parseIntOrDefault(attrValue, -1));
                        }
                    }
                    giftVersion.addClassify(adSlotConfig);
                }

            }
        }
        return giftVersion;
    }
}
