/*
 * Syncs local playlists and episodes with the user's mixtapes on the server, driven by
 * syncMixtapes. It fetches the user profile, links the local default playlist to the server's
 * "default" mixtape, then diffs the remote mixtapes and the local rows into a SyncChanges bundle.
 * Remote changes are written locally first: new playlists with their podcasts, and metadata
 * updates. Pending local playlist edits and episode adds and removals are then pushed with
 * blocking Retrofit calls, and each success is marked in the local model. A 401 surfaces as
 * TokenExpiredException through onError, while I/O failures during the push are logged per item
 * and skipped.
 */
package com.bridabex.android.sync.mixtape;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.bridabex.android.R;
import com.bridabex.android.api.mixtapes.Mixtape;
import com.bridabex.android.api.mixtapes.MixtapeEpisode;
import com.bridabex.android.api.mixtapes.MixtapeEpisodePost;
import com.bridabex.android.api.mixtapes.MixtapesService;
import com.bridabex.android.api.mixtapes.UserProfile;
import com.bridabex.android.database.EpisodeStatusMapper;
import com.bridabex.android.event.DonationEvent;
import com.bridabex.android.helper.ApiClientFactory;
import com.bridabex.android.helper.StringUtilsKt;
import com.bridabex.android.model.PodcastModel;
import com.bridabex.android.model.UserPlaylistModel;
import com.bridabex.android.model.object.Episode;
import com.bridabex.android.model.object.Playlist;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;

import timber.log.Timber;

import retrofit2.Response;

import rx.schedulers.Schedulers;

public class MixtapeSyncer {


  private final UserPlaylistModel playlists;
  /**
   * Holds the base URI built from the scheme and authority resources. It is the Retrofit base URL
   * and also the root used when resolving a 201 Location header in pushEpisodeChange.
   */
  private final Uri apiUri;
  private final MixtapesService mixtapesService;
  private final Context context;

  /**
   * The auth token reaches only the service built here and that field is final, so using a
   * different token means calling create again.
   */
  private MixtapeSyncer(Context context, String authToken) {
    this.context = context;
    apiUri = new Uri.Builder()
        .scheme(this.context.getString(R.string.mixtape_sync_api_scheme))
        .encodedAuthority(this.context.getString(R.string.mixtape_sync_api_authority))
        .build();
    this.mixtapesService = ApiClientFactory.createService(apiUri.toString(), authToken);
    Timber.d("Mixtape API URL is %s", apiUri.toString());
    this.playlists = UserPlaylistModel.getInstance(this.context);
  }

  public static MixtapeSyncer create(Context context, String authToken) {
    return new MixtapeSyncer(context, authToken);
  }

  /**
   * Emits false when no profile body arrives, and true once the push finishes. A
   * TokenExpiredException, or an IOException from the profile fetch, arrives as an error instead.
   */
  public Observable<Boolean> syncMixtapes() {
    return fetchUserProfile()
        .subscribeOn(Schedulers.io())
        .flatMap(new Func1<UserProfile, Observable<Boolean>>() {
          @Override public Observable<Boolean> call(final UserProfile fetchedProfile) {
            // Retrofit's body() is null for non-2xx responses other than the 401 handled in
            // fetchUserProfile, so such a fetch ends here without touching local data.
            if (fetchedProfile == null) {
              Timber.w("Failed to get user profile");
              return Observable.just(false);
            }
            // The zip waits for linkDefaultPlaylist to emit, then UserProfileCombiner keeps the
            // profile and drops the Boolean, so the sync continues whether linking returned true
            // or false.
            return Observable.zip(Observable.just(fetchedProfile),
                linkDefaultPlaylist(fetchedProfile.getMixtapes().get("default")),
                UserProfileCombiner.INSTANCE)
                .flatMap(new Func1<UserProfile, Observable<Boolean>>() {
                  @Override public Observable<Boolean> call(final UserProfile userProfile) {
                    // Observable.just emits a single item, so this zip produces at most one
                    // SyncChanges even if the model observables emit more than once.
                    return Observable.zip(Observable.just(userProfile), playlists.getPlaylists(),
                        playlists.getPlaylistEpisodesToSync(),
                        (profile, localPlaylists, localEpisodes) -> {
                          SyncChanges syncChanges = new SyncChanges();
                          if (profile != null) {
                            // The order is required: partitionMixtapes fills mixtapeChanges, which
                            // applyLocalPlaylistChanges reads with no null check, and
                            // pushChangesToServer later reads the maps filled by
                            // partitionPlaylists and partitionEpisodes.
                            partitionMixtapes(syncChanges, profile.getMixtapes(),
                                localPlaylists);
                            applyLocalPlaylistChanges(syncChanges);
                            // localPlaylists is the list read before applyLocalPlaylistChanges
                            // ran, so playlists inserted just above are not partitioned for
                            // pushing in this pass.
                            partitionPlaylists(syncChanges, localPlaylists);
                            partitionEpisodes(syncChanges, localEpisodes);
                            return syncChanges;
                          } else {
                            Timber.w("Failed to get user profile");
                            return null;
                          }
                        }).flatMap(new Func1<SyncChanges, Observable<Boolean>>() {
                      @Override public Observable<Boolean> call(SyncChanges syncChanges) {
                        return pushChangesToServer(syncChanges);
                      }
                    }).subscribeOn(Schedulers.io());
                  }
                });
          }
        });
  }

  /**
   * Blocks on the request. IOException and a 401 reach onError; otherwise whatever body() returns
   * is emitted.
   */
  private Observable<UserProfile> fetchUserProfile() {
    return Observable.create(new Observable.OnSubscribe<UserProfile>() {
      @Override public void call(Subscriber<? super UserProfile> subscriber) {
        try {
          Response<UserProfile> response = mixtapesService.getUserProfile().execute();
          if (response.code() == 401) {
            // signal token expired
            subscriber.onError(new TokenExpiredException());
            return;
          }
          subscriber.onNext(response.body());
          subscriber.onCompleted();
        } catch (IOException e) {
          subscriber.onError(e);
        }
      }
    });
  }

  /**
   * The caller passes 1, the only status updateMixtape accepts. An IOException on one playlist is
   * logged and the loop goes on to the next. TokenExpiredException escapes and skips the remaining
   * playlists. The method returns true even if nothing was pushed.
   */
  boolean pushPlaylistChanges(SyncChanges syncChanges, int newStatus)
      throws TokenExpiredException {
    List<Playlist> newPlaylists = syncChanges.playlistChanges.get(newStatus);
    for (int i = 0; i < newPlaylists.size(); i++) {
      Playlist playlist = newPlaylists.get(i);
      try {
        if (updateMixtape(newStatus, playlist)) {
          // A playlist is marked synced only after a 204 from updateMixtape, so a playlist that
          // got any other response keeps its status.
          boolean result = playlists.setPlaylistSynced(playlist.getId()).toBlocking().first().booleanValue();
          Timber.d("Playlist %d marked as synced %s", playlist.getId(), result);
        }
      } catch (IOException e) {
        Timber.e(e, "Error in pushPlaylistChangesToServer");
      }
    }
    return true;
  }

  /**
   * Blocking calls write the remote side into the local store. Each added mixtape becomes a local
   * playlist plus a podcast for its program's feed, using the same -3 argument as
   * linkDefaultPlaylist. Each changed mixtape overwrites the local title and description, with
   * image passed as null.
   */
  boolean applyLocalPlaylistChanges(SyncChanges syncChanges) {
    Map<Integer, List<Playlist>> mixtapeChanges = syncChanges.mixtapeChanges;
    List<Playlist> added = mixtapeChanges.get(0);
    for (int i = 0; i < added.size(); i++) {
      Playlist playlist = added.get(i);
      this.playlists.addPlaylist(playlist).toBlocking().first();
      // The feed URL comes from a string resource formatted with the playlist's program id.
      String feedUrl = this.context.getString(R.string.draper_podcast_feed_url, playlist.getProgramId());
      PodcastModel.getInstance(this.context)
          .addPodcast(playlist.getTitle(), feedUrl, -3);
    }
    List<Playlist> updated = mixtapeChanges.get(1);
    for (int i = 0; i < updated.size(); i++) {
      Playlist playlist = updated.get(i);
      Playlist local = this.playlists.getPlaylist(playlist.getId()).toBlocking().single();
      // A local playlist with status 1 has unpushed local edits, so the server metadata is not
      // applied to it. The one exception is the playlist whose program id is "default", which is
      // overwritten anyway.
      if (local.serverSyncStatus() != 1 || StringUtilsKt.safeEquals(local.getProgramId(), "default")) {
        this.playlists.updatePlaylistMetadata(playlist.getId(), playlist.getTitle(), playlist.getDescription(), null)
            .toBlocking().first();
      }
    }
    return true;
  }

  // Returns true if everything went fine
  Observable<Boolean> pushChangesToServer(final SyncChanges syncChanges) {
    return Observable.create(new Observable.OnSubscribe<Boolean>() {
          @Override public void call(Subscriber<? super Boolean> subscriber) {
            try {
              // Playlist updates are pushed first, then episode adds (0), changes (1) and removals
              // (2). An emitted true therefore means only that no token expired, not that every
              // item was accepted.
              pushPlaylistChanges(syncChanges, 1);
              pushEpisodeChanges(syncChanges, 0);
              pushEpisodeChanges(syncChanges, 1);
              pushEpisodeChanges(syncChanges, 2);
              subscriber.onNext(true);
              subscriber.onCompleted();
            } catch (TokenExpiredException e) {
              Timber.e(e, "Token expired");
              subscriber.onError(e);
            }
          }
        }
    );
  }

  /**
   * Each episode that pushEpisodeChange reports as successful gets the local sync status that
   * EpisodeStatusMapper derives from newStatus. For status 1, pushEpisodeChange always returns
   * false, so those episodes are walked but never marked.
   */
  boolean pushEpisodeChanges(SyncChanges syncChanges, int newStatus)
      throws TokenExpiredException {
    List<Episode> newEpisodes = syncChanges.episodeChanges.get(newStatus);
    int intStatus = EpisodeStatusMapper.toSyncStatus(newStatus);
    for (int i = 0; i < newEpisodes.size(); i++) {
      Episode episode = newEpisodes.get(i);
      try {
        if (pushEpisodeChange(newStatus, episode)) {
          boolean result =
              this.playlists.setEpisodeSyncStatus(episode.getPlaylistEpisodeId(), intStatus).toBlocking().first().booleanValue();
          Timber.d("Episode marked as synced %s", result);
        }
      } catch (IOException e) {
        Timber.e(e, "Error in pushEpisodeChangesToServer");
      }
    }
    return true;
  }

  /**
   * Partitions playlists into two separate lists according to their status:
   *  a list of new playlists, and a list of updated playlists. Puts these lists into the syncChanges object.
   * @param syncChanges the bundle of playlist changes. This method modifies the instance!!!
   * @param localPlaylists a list of playlists.
   */
  static void partitionPlaylists(SyncChanges syncChanges, List<Playlist> localPlaylists) {
    List<Playlist> newPlaylists = new ArrayList<>(localPlaylists.size());
    List<Playlist> updatedPlaylists = new ArrayList<>(localPlaylists.size());
    for (int i = 0; i < localPlaylists.size(); i++) {
      Playlist playlist = localPlaylists.get(i);
      int status = playlist.serverSyncStatus();
      switch (status) {
        case 0:
          newPlaylists.add(playlist);
          break;
        case 1:
          updatedPlaylists.add(playlist);
          break;
        // Any other status, such as the -1 that partitionMixtapes treats as an already-synced
        // playlist, is left out of both lists.
        default:
          break;
      }
    }
    // Both keys are always put, even with empty lists, because pushPlaylistChanges calls
    // get(status).size() with no null check.
    syncChanges.playlistChanges.put(0, newPlaylists);
    syncChanges.playlistChanges.put(1, updatedPlaylists);
  }

  Mixtape toMixtape(Playlist playlist) {
    return new Mixtape.Builder()
        .setId(playlist.getServerId())
        .setFollowableProgramId(playlist.getProgramId())
        .setTitle(playlist.getTitle())
        .setImageUrl(playlist.getImageUrl())
        .setDescription(playlist.getDescription())
        .build();
  }

  MixtapeEpisodePost toEpisodePost(Episode episode) {
    // Null tags become an empty array. Otherwise toArray fills an array presized to the list,
    // keeping the list's order.
    String[] tags = new String[0];
    if (episode.getTags() != null) {
      tags = new String[episode.getTags().size()];
      episode.getTags().toArray(tags);
    }
    MixtapeEpisode mixtapeEpisode = new MixtapeEpisode.Builder()
        .setSourceEpisodeGuid(episode.getGuid())
        .setSourceFeedUrl(episode.getUrl())
        .setReaction(episode.getReaction())
        .setTags(tags)
        .build();
    // The nonce is the current time in milliseconds as a string, so two posts built within the
    // same millisecond carry the same nonce.
    return new MixtapeEpisodePost.Builder().setEpisode(mixtapeEpisode).setNonce(
        String.valueOf(System.currentTimeMillis())).build();
  }

  boolean updateMixtape(int newStatus, Playlist playlist) throws IOException,
      TokenExpiredException {
    boolean success = false;
    // Without a server id no request is made, and the false result keeps the playlist from being
    // marked synced.
    if (TextUtils.isEmpty(playlist.getServerId())) {
      return false;
    }
    if (newStatus == 1) {
      Mixtape mixtape = toMixtape(playlist);
      Response<Void> response = this.mixtapesService.updateMixtape(playlist.getServerId(),
          mixtape).execute();
      if (response != null) {
        Timber.d("Response for %s is %d", response.raw().request().url().toString(), response.code());
        // Only 204 counts as success and 401 aborts the push. Any other code, for example 500,
        // returns false, so the playlist stays unsynced.
        switch (response.code()) {
          case 204:
            success = true;
            break;
          case 401:
            // signal token expired
            throw new TokenExpiredException();
          default:
            break;
        }
      } else {
        throw new IllegalStateException("Null response returned");
      }
    } else {
      throw new IllegalArgumentException("Unhandled sync status encountered");
    }
    return success;
  }

  boolean pushEpisodeChange(int newStatus, Episode episode) throws IOException,
      TokenExpiredException {
    boolean success = false;
    // An empty H() returns false without a request. Status 0 posts the episode, status 1 returns
    // false without a request, status 2 deletes it by F(), and any other status throws.
    if (TextUtils.isEmpty(episode.getPlaylistServerId())) {
      return false;
    }
    Response<Void> response = null;
    switch (newStatus) {
      case 0:
        MixtapeEpisodePost episodePost = toEpisodePost(episode);
        response = this.mixtapesService.addEpisodeToMixtape(episode.getPlaylistServerId(),
            episodePost).execute();
        break;
      case 1:
        return false;
      case 2:
        response = this.mixtapesService.removeEpisodeFromMixtape(episode.getPlaylistServerId(),
            episode.getServerEpisodeId()).execute();
        break;
      default:
        throw new IllegalArgumentException("Unhandled sync status encountered");
    }
    if (response != null) {
      Timber.d("Response for %s is %d", response.raw().request().url().toString(), response.code());
      switch (response.code()) {
        // 201 is the reply for a post (status 0), and the server's id for the new episode is taken
        // from the Location header. Success here depends on the local update; a missing header
        // leaves it false.
        case 201:
          // parse out the uri from the response header and store the generated id
          String mixtapeEpisodeUrl = response.raw().header("Location", null);
          if (mixtapeEpisodeUrl != null) {
            // For example, "/a/b/42" splits into "", "a", "b" and "42". The empty piece is
            // skipped, the others are appended to apiUri, and "42" becomes the stored id.
            String[] split = mixtapeEpisodeUrl.split("/");
            Uri.Builder builder = apiUri.buildUpon();
            for (int i = 0; i < split.length; i++) {
              if (split[i].length() > 0) {
                builder.appendPath(split[i]);
              }
            }
            Uri uri = builder.build();
            Timber.d("Url to added episode %s", uri);
            String id = uri.getLastPathSegment();
            success = playlists.updatePlaylistEpisodeServerId(episode.getPlaylistEpisodeId(),
                id).toBlocking().first().booleanValue();
          }
          break;
        // 200 and 204 count as success for a removal or post without a Location to parse, so the
        // caller still writes the new sync status.
        case 200:  // don't do anything, we should still update the episode status
        case 204:
          success = true;
          break;
        case 401:
          // signal token expired
          throw new TokenExpiredException();
        default:
          Timber.w("HTTP response code %d", response.code());
          break;
      }
    } else {
      throw new IllegalStateException("Null response returned");
    }
    return success;
  }

  // Links the default local playlist to the default server mixtape and adds it as a podcast
  Observable<Boolean> linkDefaultPlaylist(final Mixtape defaultMixtape) {
    // With no server default mixtape there is nothing to link, and true is emitted so the zip in
    // syncMixtapes can proceed.
    if (defaultMixtape == null) {
      return Observable.just(true);
    }
    return this.playlists.getDefaultPlaylist()
        .flatMap(new Func1<Playlist, Observable<Boolean>>() {
          @Override public Observable<Boolean> call(final Playlist defaultLocal) {
            // Without a local default playlist, false is emitted. The combiner discards that
            // value, so the sync still continues.
            if (defaultLocal == null) {
              Timber.d("Linking not needed");
              return Observable.just(false);
            }
            Timber.d("Linking the default local playlist to the default server mixtape");
            return playlists.updatePlaylistServerProgramId(defaultLocal.getId(),
                defaultMixtape.getId(), defaultMixtape.getFollowableProgramId())
                .map(new Func1<Boolean, Boolean>() {
                  @Override public Boolean call(Boolean success) {
                    // Only after the local row takes the server id and program id does the code
                    // post a DonationEvent and add the program's feed as a podcast. True is
                    // emitted only when addPodcast returns an id above -1.
                    if (success) {
                      org.greenrobot.eventbus.EventBus.getDefault().post(new DonationEvent());
                      String feedUrl =
                          context.getString(R.string.draper_podcast_feed_url, defaultMixtape.getFollowableProgramId());
                      long id = PodcastModel.getInstance(context)
                          .addPodcast(defaultLocal.getTitle(), feedUrl, -3);
                      Timber.d("New playlist added as podcast %d with url %s",
                          id, feedUrl);
                      return id > -1;
                    } else {
                      return false;
                    }
                  }
                });
          }
        });
  }

  /**
   * Partitions mixtapes into two separate lists according to their status:
   *  a list of new mixtapes, and a list of updated mixtapes. Puts these lists into the syncChanges object.
   * @param syncChanges the bundle of mixtape changes. This method modifies the instance!!!
   * @param remoteMixtapes a map of mixtapes from the remote server.
   * @param localPlaylists the local playlists the remote mixtapes are compared against.
   */
  static void partitionMixtapes(SyncChanges syncChanges, Map<String, Mixtape> remoteMixtapes,
      List<Playlist> localPlaylists) {
    List<Playlist> addedMixtapes = new ArrayList<>(remoteMixtapes.size());
    List<Playlist> changedMixtapes = new ArrayList<>(remoteMixtapes.size());

    for (String key : remoteMixtapes.keySet()) {
      Mixtape remoteMixtape = remoteMixtapes.get(key);
      // The probe playlist carries the remote fields with local id -1, and it is used only to
      // search the local list.
      Playlist playlist = new Playlist(
          -1L,
          remoteMixtape.getId(),
          remoteMixtape.getTitle(),
          remoteMixtape.getDescription(),
          null,
          remoteMixtape.getFollowableProgramId(),
          true,
          -1
      );

      // Matching depends on Playlist.equals, which decides which local fields identify a mixtape.
      // The map key itself is never compared.
      int index = localPlaylists.indexOf(playlist);
      if (index == -1) {
        addedMixtapes.add(playlist);
      } else if (localPlaylists.get(index).serverSyncStatus() == -1) { // old playlist, get changes
        Playlist localPlaylist = localPlaylists.get(index);
        if (!StringUtilsKt.safeEquals(localPlaylist.getTitle(), playlist.getTitle())
            || !StringUtilsKt.safeEquals(localPlaylist.getDescription(), playlist.getDescription())) {
          long id = localPlaylists.get(index).getId();
          // For example, a local title "B" against a remote title "A" yields an entry with the
          // local id and title "A", which applyLocalPlaylistChanges then writes by that id.
          changedMixtapes.add(new Playlist(id, playlist.getServerId(), playlist.getTitle(),
              playlist.getDescription(), null, playlist.getProgramId(), true, -1));
        }
      }
    }

    // Both keys are always present, because applyLocalPlaylistChanges reads get(0) and get(1)
    // directly.
    syncChanges.mixtapeChanges.put(0, addedMixtapes);
    syncChanges.mixtapeChanges.put(1, changedMixtapes);
  }

  /**
   * Partitions episodes into three separate lists according to their status:
   *  a list of new episodes, a list of updated episodes, and a list of deleted episodes.
   *  Puts these lists into the syncChanges object.
   * @param syncChanges the bundle of episode changes. This method modifies the instance!!!
   * @param localEpisodes a list of episodes.
   */
  static void partitionEpisodes(SyncChanges syncChanges, List<Episode> localEpisodes) {
    List<Episode> addedEpisodes = new ArrayList<>();
    List<Episode> changedEpisodes = new ArrayList<>();
    List<Episode> deletedEpisodes = new ArrayList<>();

    for (int i = 0; i < localEpisodes.size(); i++) {
      Episode episode = localEpisodes.get(i);
      int status = episode.serverSyncStatus();
      // Statuses 0, 1 and 2 map to the three lists, and any other status is ignored. All three
      // keys are put even when empty, since pushChangesToServer reads each one.
      switch (status) {
        case 0:
          addedEpisodes.add(episode);
          break;
        case 1:
          changedEpisodes.add(episode);
          break;
        case 2:
          deletedEpisodes.add(episode);
          break;
        default:
          break;
      }
    }
    syncChanges.episodeChanges.put(0, addedEpisodes);
    syncChanges.episodeChanges.put(1, changedEpisodes);
    syncChanges.episodeChanges.put(2, deletedEpisodes);
  }

  /**
   * This checked exception stands for an HTTP 401. pushChangesToServer catches it and hands it to
   * onError, and fetchUserProfile emits it the same way.
   */
  private static class TokenExpiredException extends Exception {
  }

  /**
   * Each map is keyed by the sync status whose items it lists. The partition methods must run
   * before any consumer, because consumers call get without null checks.
   */
  static class SyncChanges {
    Map<Integer, List<Playlist>> playlistChanges = new HashMap<>();
    Map<Integer, List<Playlist>> mixtapeChanges = new HashMap<>();
    Map<Integer, List<Episode>> episodeChanges = new HashMap<>();
  }
}
