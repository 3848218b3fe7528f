/*
 * Loads lessons from the server, fills in their teacher and student users, and caches the results
 * both by lesson id and by local calendar day. getLesson, getLessonsByDay and getLessonsByDays
 * take a cacheFirst flag. When it is set, a fully cached answer is returned at once; otherwise, or
 * on a miss, the server is asked and the flag is passed on to UserCache. Server results go through
 * LessonRequest or LessonsRequest, then attachUsersToLesson or attachUsersToLessons, which fetch
 * all needed users in one UserCache call before building Lesson objects. Callbacks run immediately
 * on a cache hit, or later from the request listeners.
 */
package com.sydetro.app.model.session;

import com.a.a.d_2;
import com.a.a.e_2;
import com.sydetro.app.callback.LessonListener;
import com.sydetro.app.callback.LessonRequest;
import com.sydetro.app.callback.LessonsListener;
import com.sydetro.app.callback.LessonsRequest;
import com.sydetro.app.callback.UsersListener;
import com.sydetro.app.error.ErrorHandler;
import com.sydetro.app.model.api.UserCache;
import com.sydetro.app.util.bizapi.ds.ReqSearchLessons;
import com.sydetro.app.util.bizapi.ds.ResLesson;
import com.sydetro.app.util.bizapi.ds.User;
import com.sydetro.app.util.bizapi.Const;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LessonRepository {
    private static final d_2 logger =
            e_2.a(LessonRepository.class.getSimpleName()).a();

    public interface LessonCallback {
        void onLoaded(Lesson lesson);
    }

    public interface LessonsCallback {
        void onLoaded(List<Lesson> lessons);
    }

    public interface DaysCallback {
        void onLoaded(Map<Calendar, List<Lesson>> lessonListMap);
    }

    private static LessonRepository instance = null;

    public static LessonRepository getInstance() {
        if (instance == null) {
            instance = new LessonRepository();
        }
        return instance;
    }

    /**
     * Keys are Calendars built by startOfDay, so two requests for the same local day hit the same
     * entry. A day maps to an empty list when it was fetched and had no lessons.
     */
    private Map<Calendar, List<Lesson>> lessonsByDay;
    /**
     * Filled by getLesson and by day fetches; searchLessons results are never cached.
     */
    private Map<String, Lesson> lessonsById;

    private LessonRepository() {
        lessonsByDay = new HashMap<>();
        lessonsById = new HashMap<>();
    }

    /**
     * Empties both maps under the repository lock. SessionLogin calls this on login so lessons
     * loaded for an earlier session aren't served from cache.
     */
    public synchronized void clearCache() {
        lessonsByDay.clear();
        lessonsById.clear();
    }

    public void getLesson(String id, boolean cacheFirst, LessonCallback callback,
                          ErrorHandler errorHandler) {
        // On a cache hit the callback runs synchronously and nothing new is cached.
        if (cacheFirst) {
            Lesson lesson = getCachedLesson(id);
            if (lesson != null) {
                callback.onLoaded(lesson);
                return;
            }
        }

        new LessonRequest(id, new LessonListener() {
            @Override
            public void onLesson(final ResLesson lesson) {
                attachUsersToLesson(lesson, cacheFirst, new LessonCallback() {
                    @Override
                    public void onLoaded(Lesson fullLesson) {
                        // Cached only after the users are attached, so the id cache holds built
                        // Lessons rather than raw records.
                        cacheLesson(fullLesson);
                        callback.onLoaded(fullLesson);
                    }
                }, errorHandler);
            }
        }, errorHandler).fetchLesson();
    }

    public void getLessonsByDay(Calendar day, boolean cacheFirst,
                                final LessonsCallback callback, ErrorHandler errorHandler) {
        // Normalized here because the result is looked up by this exact key in the map
        // getLessonsByDays returns.
        day = startOfDay(day);

        Set<Calendar> days = new HashSet<>();
        days.add(day);

        final Calendar finalDay = day;
        getLessonsByDays(days, cacheFirst, new DaysCallback() {
            @Override
            public void onLoaded(Map<Calendar, List<Lesson>> lessonListMap) {
                List<Lesson> lessons = lessonListMap.get(finalDay);
                if (lessons != null) {
                    callback.onLoaded(lessons);
                } else {
                    // A missing day yields an empty list, so the callback never receives null.
                    callback.onLoaded(new LinkedList<Lesson>());
                }
            }
        }, errorHandler);
    }

    public void getLessonsByDays(Set<Calendar> allDays, boolean cacheFirst,
                                 DaysCallback callback, ErrorHandler errorHandler) {
        // Each day is reduced to its start, so times within the same day collapse into one key.
        Set<Calendar> days = new HashSet<>();
        for (Calendar day : allDays) {
            days.add(startOfDay(day));
        }

        if (cacheFirst) {
            Map<Calendar, List<Lesson>> lessonListMap = getCachedLessons(days);
            if (lessonListMap != null) {
                callback.onLoaded(lessonListMap);
                return;
            }
        }

        Calendar earliestDay = earliest(days);
        Calendar latestDay = latest(days);
        // Both are null only for an empty set, which yields an empty map without a request.
        if (earliestDay == null || latestDay == null) {
            callback.onLoaded(new HashMap<Calendar, List<Lesson>>());
            return;
        }

        // Query from the start of the earliest day to the start of the day after the latest one.
        final Calendar finalEarliestDay = startOfDay(earliestDay);
        Calendar finalLatestDay = startOfDay(latestDay);
        // startOfDay returns a new Calendar, so adding a day here doesn't alter the key stored in
        // days. For example, days D and D+2 give a query from D at midnight to D+3 at midnight, so
        // lessons on D+1 are fetched too but only cached by id.
        finalLatestDay.add(Calendar.DATE, 1);

        final Set<Calendar> finalDays = days;
        logger.b("getLessons: beginTime = %d, endTime = %d", finalEarliestDay.getTimeInMillis(),
                finalLatestDay.getTimeInMillis());
        // The request takes seconds, so the millisecond times are divided by 1000.
        fetchLessons(finalEarliestDay.getTimeInMillis() / 1000,
                finalLatestDay.getTimeInMillis() / 1000, cacheFirst, new LessonsCallback() {
                    @Override
                    public void onLoaded(List<Lesson> lessons) {
                        Map<Calendar, List<Lesson>> lessonsByDay =
                                groupByDay(finalDays, lessons);
                        // Every fetched lesson is cached by id, including those that fall outside
                        // the requested days.
                        cacheLessonList(lessons);
                        // Replaces only the entries for the requested days, each with a list that
                        // may be empty.
                        cacheLessons(lessonsByDay);
                        callback.onLoaded(lessonsByDay);
                    }
                }, errorHandler);
    }

    public void searchLessons(ReqSearchLessons params, final LessonsCallback callback,
                              ErrorHandler errorHandler) {
        new LessonsRequest(params, new LessonsListener() {
            @Override
            public void onLessons(int first, int count, List<ResLesson> lessons) {
                // Users are always fetched without the cache here, and the result bypasses both
                // lesson caches.
                attachUsersToLessons(lessons, false, callback, errorHandler);
            }
        }, errorHandler).fetchLessons();
    }

    private void fetchLessons(long beginTime, long endTime, final boolean cacheFirst,
                              final LessonsCallback callback, final ErrorHandler errorHandler) {
        // The order asked for here is kept within each day's list, since groupByDay appends
        // lessons in list order.
        ReqSearchLessons params = new ReqSearchLessons(Const.Order.asc, beginTime, endTime);
        new LessonsRequest(params, new LessonsListener() {
            @Override
            public void onLessons(int first, int count, List<ResLesson> lessons) {
                attachUsersToLessons(lessons, cacheFirst, callback, errorHandler);
            }
        }, errorHandler).fetchLessons();
    }

    private void attachUsersToLesson(final ResLesson lesson, boolean cacheFirst,
                                     final LessonCallback callback, ErrorHandler errorHandler) {
        // The set removes duplicates; for example, a teacher also listed as a student is fetched
        // once.
        Set<Integer> userIds = new HashSet<>();
        userIds.add(lesson.getTeacher());
        for (int studentId : lesson.getStudents()) {
            userIds.add(studentId);
        }

        List<Integer> list = new ArrayList<>();
        list.addAll(userIds);

        UserCache.getInstance().fetchUsers(list, cacheFirst, new UsersListener() {
            @Override
            public void onUsers(List<User> users) {
                Map<Integer, User> userMap = mapUsersById(users);

                Lesson fullLesson = buildLesson(lesson, userMap);
                callback.onLoaded(fullLesson);
            }
        }, errorHandler);
    }

    private void attachUsersToLessons(final List<ResLesson> lessons, boolean cacheFirst,
                                      final LessonsCallback callback, ErrorHandler errorHandler) {
        // Users of all lessons are gathered into one set, so a single UserCache call serves the
        // whole batch.
        Set<Integer> userIds = new HashSet<>();
        for (ResLesson lesson : lessons) {
            userIds.add(lesson.getTeacher());
            for (int studentId : lesson.getStudents()) {
                userIds.add(studentId);
            }
        }

        List<Integer> list = new ArrayList<>();
        list.addAll(userIds);

        UserCache.getInstance().fetchUsers(list, cacheFirst, new UsersListener() {
            @Override
            public void onUsers(List<User> users) {
                Map<Integer, User> userMap = mapUsersById(users);

                List<Lesson> fullLessons = new ArrayList<>();
                for (ResLesson lesson : lessons) {
                    Lesson fullLesson = buildLesson(lesson, userMap);
                    fullLessons.add(fullLesson);
                }
                callback.onLoaded(fullLessons);
            }
        }, errorHandler);
    }

    private Map<Integer, User> mapUsersById(List<User> users) {
        Map<Integer, User> userMap = new HashMap<>();
        for (User user : users) {
            // A repeated uid keeps the last user with that uid in the list.
            userMap.put(user.getUid(), user);
        }
        return userMap;
    }

    private Lesson buildLesson(ResLesson lesson, Map<Integer, User> userMap) {
        // The teacher is null when UserCache didn't return that id. Students not returned are
        // dropped, and the rest keep their order.
        User teacher = userMap.get(lesson.getTeacher());
        List<User> students = new ArrayList<>();
        for (int studentId : lesson.getStudents()) {
            User student = userMap.get(studentId);
            if (student != null) {
                students.add(student);
            }
        }
        return new Lesson(lesson, teacher, students);
    }

    // Returns null unless every requested day is cached.
    private synchronized Map<Calendar, List<Lesson>> getCachedLessons(Set<Calendar> days) {
        // The returned map holds the cached lists themselves, not copies.
        Map<Calendar, List<Lesson>> lessonListMap = new HashMap<>();
        for (Calendar day : days) {
            List<Lesson> lessons = lessonsByDay.get(day);
            if (lessons != null) {
                lessonListMap.put(day, lessons);
            }
        }

        // For example, three requested days with two cached give sizes 3 and 2, so the caller
        // falls back to the server.
        if (days.size() != lessonListMap.size()) {
            return null;
        }

        return lessonListMap;
    }

    private synchronized Lesson getCachedLesson(String id) {
        return lessonsById.get(id);
    }

    private synchronized void cacheLessons(Map<Calendar, List<Lesson>> lessonsByDay) {
        for (Map.Entry<Calendar, List<Lesson>> entry : lessonsByDay.entrySet()) {
            this.lessonsByDay.put(entry.getKey(), entry.getValue());
        }
    }

    private synchronized void cacheLesson(Lesson lesson) {
        lessonsById.put(lesson.getId(), lesson);
    }

    private synchronized void cacheLessonList(List<Lesson> lessons) {
        for (Lesson lesson : lessons) {
            lessonsById.put(lesson.getId(), lesson);
        }
    }

    /**
     * Every requested day starts with an empty list, so days without lessons still appear in the
     * result.
     */
    private Map<Calendar, List<Lesson>> groupByDay(Set<Calendar> days, List<Lesson> lessons) {
        Map<Calendar, List<Lesson>> lessonsByDay = new HashMap<>();
        for (Calendar day : days) {
            lessonsByDay.put(day, new ArrayList<Lesson>());
        }

        for (Lesson lesson : lessons) {
            Calendar beginTime = Calendar.getInstance();
            // Begin time is in seconds; it is converted to milliseconds and placed on the local
            // calendar.
            beginTime.setTimeInMillis(lesson.getBeginTime() * 1000);

            List<Lesson> lessonsOfDay = lessonsByDay.get(startOfDay(beginTime));
            // Lessons whose day wasn't requested are left out of the map.
            if (lessonsOfDay != null) {
                lessonsOfDay.add(lesson);
            }
        }

        return lessonsByDay;
    }

    /**
     * Seeded with the first element, then replaced by any earlier day; null for an empty set.
     */
    private Calendar earliest(Set<Calendar> days) {
        Calendar e = null;

        for (Calendar day : days) {
            if (e == null) {
                e = day;
            }
            if (day.before(e)) {
                e = day;
            }
        }

        return e;
    }

    /**
     * Works like earliest but keeps the later day; null for an empty set.
     */
    private Calendar latest(Set<Calendar> days) {
        Calendar l = null;

        for (Calendar day : days) {
            if (l == null) {
                l = day;
            }
            if (day.after(l)) {
                l = day;
            }
        }

        return l;
    }

    private Calendar startOfDay(Calendar day) {
        Calendar result = Calendar.getInstance();
        // clear unsets every field, so after year, month and date are set the time is local
        // midnight with zero seconds and milliseconds. Using a fresh instance leaves the argument
        // untouched.
        result.clear();
        result.set(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DATE));
        return result;
    }
}
