/*
 * Keeps the channel list as a map from channel id to Channel, parsed from JSON. initialize fetches
 * channels from ChannelProvider on a pool thread, writes them to channels.json in the cache
 * directory and parses that file, falling back to the channels.json asset. While the map is null,
 * each accessor loads the asset itself, so callers get data before the background load ends.
 */
package com.melmevel.data;

import android.content.Context;

import com.melmevel.EumakhApplication;
import com.melmevel.api.ChannelProvider;
import com.melmevel.model.Channel;
import com.melmevel.news.malaysia.R;
import com.melmevel.threading.ThreadPoolManager;
import com.melmevel.utils.SettingsUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Class for Channels JSON data.
 */
public class ChannelsDataHelper {

  private static String TAG = "ChannelsDataHelper";

  /**
   * Null until a loader succeeds; getCurrentChannel and getAppId look keys up with lower-cased
   * preference ids.
   */
  private Map<String, Channel> channels;

  private Context context;

  private static ChannelsDataHelper instance;

  /**
   * Singleton created on the first call; the context passed then is kept and later ones are
   * ignored.
   */
  public static ChannelsDataHelper getInstance(Context context) {
    if (instance == null) {
      instance = new ChannelsDataHelper(context);
    }
    return instance;
  }

  @Deprecated
  public static ChannelsDataHelper getInstance() {
    if (instance == null) {
      instance = new ChannelsDataHelper(EumakhApplication.getContext());
    }
    return instance;
  }

  public ChannelsDataHelper(Context context) {
    this.context = context;
  }

  /**
   * Fetches the channel map and overwrites the cache file with its JSON. Failures are only
   * printed; if the fetch throws, the file is untouched and an earlier cache is still read.
   */
  public void updateChannels() {
    try {
      ChannelProvider provider = new ChannelProvider();
      Map<String, Channel> channelMap = provider.getChannels();
      Gson gson = new Gson();
      String jsonStr = gson.toJson(channelMap);
      try {
        FileWriter writer = new FileWriter(context.getCacheDir() + "/channels.json");
        try {
          writer.write(jsonStr);
        } finally {
          writer.close();
        }
      } catch (IOException e) {
        e.printStackTrace();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void initialize() {

    Runnable r = new Runnable() {
      public void run() {
        // Checked once when the task starts: if an accessor already filled the map from assets,
        // the fetch is skipped; otherwise the parsed file later replaces the map.
        if (channels == null) {
          updateChannels();
          // load data from cached json file
          try {
            File jsonFile = new File(context.getCacheDir() + "/channels.json");
            if (jsonFile.exists()) {
              initializeChannelFromApi(jsonFile);
            } else {
              initializeChannelFromAssets();
            }
          } catch (Exception e) {
            e.printStackTrace();
            initializeChannelFromAssets();
          }
        }
      }
    };
    ThreadPoolManager.startApiRequestTask(r);

  }

  /**
   * Joins lines with '\n', dropping only a final newline, and parses with a TypeToken so Gson
   * builds Channel values rather than generic maps; any read or parse error falls back to the
   * asset.
   */
  private void initializeChannelFromApi(File jsonFile) {
    Gson gson = new Gson();
    try {
      StringBuilder buf = new StringBuilder();
      FileReader fr = new FileReader(jsonFile);
      BufferedReader in = new BufferedReader(fr);
      String str;

      boolean isFirst = true;
      while ((str = in.readLine()) != null) {
        if (isFirst) isFirst = false;
        else buf.append('\n');
        buf.append(str);
      }
      in.close();
      Type channelsMapType = new TypeToken<Map<String, Channel>>() {
      }.getType();
      String json = buf.toString();
      this.channels = gson.fromJson(json, channelsMapType);
    } catch (Exception e) {
      e.printStackTrace();
      initializeChannelFromAssets();
    }
  }

  /**
   * Sets the field and returns the same map; returns null, leaving the field as it was, when the
   * asset cannot be opened or parsed.
   */
  private Map<String, Channel> initializeChannelFromAssets() {
    Gson gson = new Gson();
    try {
      StringBuilder buf = new StringBuilder();
      InputStream json = context.getAssets().open("channels.json");
      InputStreamReader inputStreamReader = new InputStreamReader(json);
      BufferedReader in = new BufferedReader(inputStreamReader);
      String str;

      boolean isFirst = true;
      while ((str = in.readLine()) != null) {
        if (isFirst) isFirst = false;
        else buf.append('\n');
        buf.append(str);
      }
      in.close();
      Type channelsMapType = new TypeToken<Map<String, Channel>>() {
      }.getType();
      String jsonStr = buf.toString();
      this.channels = gson.fromJson(jsonStr, channelsMapType);
      return this.channels;

    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  public Channel getCurrentChannel() {
    String channelId = SettingsUtils.getInstance(context).getPrefAppChannel().toLowerCase();
    if (channels == null) {
      channels = initializeChannelFromAssets();
    }
    return channels.get(channelId);
  }

  /**
   * Picks a channel id for a content language: collects ids of channels that have a
   * ChannelLanguage for it and prefers malaysia-news among them, else the first collected.
   * Example: if only channels a and b, in that order, offer the language, a is returned; if none
   * do, malaysia-news is.
   */
  public String getCurrentChannel(String currentContentLanguage) {
    String channelId = "malaysia-news";

    // filter language
    String langFilter = currentContentLanguage;

    List<String> channelIdList = new ArrayList<String>();
    if (channels == null) {
      channels = initializeChannelFromAssets();
    }
    List<Channel> channelList = getChannels();
    for (Channel c : channelList) {
      Channel.ChannelLanguage channelLanguage = c.getChannelLanguage(langFilter);
      if (channelLanguage != null) {
        channelIdList.add(c.getId());
      }
    }
    if (channelIdList.size() > 0) {
      if (channelIdList.contains("malaysia-news")) {
        channelId = "malaysia-news";
      } else {
        channelId = channelIdList.get(0);
      }
    }
    return channelId;
  }

  public Channel getChannel(String channelId) {
    if (channels == null) {
      channels = initializeChannelFromAssets();
    }
    return channels.get(channelId);
  }

  public String getAppId() {
    if (channels == null) {
      channels = initializeChannelFromAssets();
    }
    String channelId = SettingsUtils.getInstance(context).getPrefAppChannel().toLowerCase();
    String regAppId;
    Channel channel = channels.get(channelId);
    if (channel != null) {
      regAppId = channel.getAppId();
    } else {
      // Used when the preferred channel id has no entry in the map.
      regAppId = context.getString(R.string.app_id);
    }
    return regAppId;
  }

  public Channel.ChannelLanguage getCurrentChannelLanguage() {
    String langCode = SettingsUtils.getInstance(context).getCurrentContentLanguage();
    return getCurrentChannel().getChannelLanguage(langCode);
  }

  /**
   * Returns a new list of the map's values, so callers can change it without touching the map;
   * null only when the map is unset and the asset fails to load.
   */
  public List<Channel> getChannels() {
    ArrayList<Channel> channelList = null;
    if (channels == null) {
      Map<String, Channel> lstChannels = this.initializeChannelFromAssets();
      if (lstChannels != null) {
        channelList = new ArrayList<>(lstChannels.values());
      }
    } else {
      channelList = new ArrayList<>(channels.values());
    }
    return channelList;
  }
}
