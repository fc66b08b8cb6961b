/*
 * Keeps an in-memory board of community projects: players propose projects, vote on them,
 * volunteer for roles and post help requests, and creators or operators close them. All state
 * lives in the projects map, three per-player cooldown maps and the nextId counter. Each change
 * looks up its project through get or open, checks rights with manage, rate-limits with cooldown
 * and validates text with text before touching state. snapshot and restore convert the board to
 * and from plain records; cooldown times are not in the snapshot, so they start empty after
 * restore.
 */
package com.raldaro.communityprojects;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

public final class CommunityBoard {
    /**
     * restore rejects any snapshot whose schema number differs from this.
     */
    public static final int SCHEMA = 1;
    public static final int MAX_OPEN = 128;
    /**
     * Counted only among OPEN projects with the same owner UUID, so completing or cancelling one
     * frees a slot.
     */
    public static final int MAX_PER_PLAYER = 3;
    /**
     * Counts every stored project, whatever its status; projects are only ever added, so once this
     * is reached propose fails for everyone.
     */
    public static final int MAX_HISTORY = 4096;
    /**
     * Per project: askForHelp drops the oldest request past this count, and restore rejects more.
     */
    public static final int MAX_REQUESTS = 10;
    /**
     * Insertion order is kept, and snapshot writes projects in that order.
     */
    private final Map<Integer, Project> projects = new LinkedHashMap<>();
    /**
     * Each cooldown map holds the last accepted time of that action per player, in the same
     * milliseconds the callers pass as now.
     */
    private final Map<UUID, Long> lastProposal = new LinkedHashMap<>();
    private final Map<UUID, Long> lastHelp = new LinkedHashMap<>();
    private final Map<UUID, Long> lastVolunteer = new LinkedHashMap<>();
    /**
     * Next id to hand out; restore requires every saved id to be below the saved value.
     */
    private int nextId = 1;

    /**
     * Only OPEN projects accept votes, volunteers, help requests or edits; archive can also turn a
     * COMPLETED project into CANCELLED.
     */
    public enum Status { OPEN, COMPLETED, CANCELLED }
    /**
     * The compact constructor replaces name with its stripped form, 1 to 40 characters, before the
     * field is set.
     */
    public record Actor(UUID id, String name) {
        public Actor {
            Objects.requireNonNull(id);
            name = text(name, 40, "Player name");
        }
    }
    public record Volunteer(Actor actor, String role) {
        public Volunteer {
            Objects.requireNonNull(actor);
            role = text(role, 80, "Role");
        }
    }
    /**
     * createdAt is not checked; only the message is stripped and limited to 240 characters.
     */
    public record HelpRequest(Actor actor, String message, long createdAt) {
        public HelpRequest {
            Objects.requireNonNull(actor);
            message = text(message, 240, "Help request");
        }
    }
    /**
     * Plain copy for saving; the lists come from List.copyOf, so they cannot be changed.
     */
    public record ProjectSnapshot(int id, String title, String description, Actor owner, Status status,
            long createdAt, List<Actor> votes, List<Volunteer> volunteers, List<HelpRequest> requests) {}
    public record Snapshot(int schema, int nextId, List<ProjectSnapshot> projects) {}

    /**
     * Board methods change these private fields directly, while outside code only reads them
     * through the accessors.
     */
    public static final class Project {
        private final int id;
        private final String title;
        private String description = "";
        private final Actor owner;
        private Status status = Status.OPEN;
        private final long createdAt;
        /**
         * Keyed by voter UUID, so each player holds at most one vote per project.
         */
        private final Map<UUID, Actor> votes = new LinkedHashMap<>();
        /**
         * One entry per player; volunteering again with a different role replaces the old entry.
         */
        private final Map<UUID, Volunteer> volunteers = new LinkedHashMap<>();
        /**
         * Oldest first.
         */
        private final List<HelpRequest> requests = new ArrayList<>();

        /**
         * Description starts empty and status OPEN; restore overwrites both after construction.
         */
        private Project(int id, String title, Actor owner, long createdAt) {
            this.id = id;
            this.title = text(title, 80, "Project title");
            this.owner = Objects.requireNonNull(owner);
            this.createdAt = createdAt;
        }
        public int id() { return id; }
        public String title() { return title; }
        public String description() { return description; }
        public Actor owner() { return owner; }
        public Status status() { return status; }
        /**
         * Each list accessor returns an unmodifiable copy, so callers cannot change the project
         * through it.
         */
        public List<Actor> votes() { return List.copyOf(votes.values()); }
        public List<Volunteer> volunteers() { return List.copyOf(volunteers.values()); }
        public List<HelpRequest> requests() { return List.copyOf(requests); }
        private ProjectSnapshot snapshot() {
            return new ProjectSnapshot(id, title, description, owner, status, createdAt,
                    votes(), volunteers(), requests());
        }
    }

    /**
     * Unknown ids throw IllegalArgumentException, and the command layer shows its message to the
     * user.
     */
    public Project get(int id) {
        Project project = projects.get(id);
        if (project == null) throw new IllegalArgumentException("There is no project #" + id + ".");
        return project;
    }
    /**
     * closed=true keeps COMPLETED and CANCELLED projects, newest id first; closed=false keeps OPEN
     * ones, most votes first with the lower id winning ties. Example: #2 with 5 votes, #4 with 5
     * and #1 with 3 sort as 2, 4, 1.
     */
    public List<Project> list(boolean closed) {
        return projects.values().stream()
                .filter(project -> closed != (project.status == Status.OPEN))
                .sorted(closed ? Comparator.comparingInt(Project::id).reversed()
                        : Comparator.comparingInt((Project project) -> project.votes.size()).reversed()
                        .thenComparingInt(Project::id))
                .toList();
    }
    /**
     * Checks run in a fixed order (title, board limit, per-player limit, archive limit, then
     * cooldown), so the proposal cooldown is only stamped once every earlier check has passed.
     */
    public Project propose(Actor planner, String title, long now) {
        String name = text(title, 80, "Project title");
        long open = projects.values().stream().filter(p -> p.status == Status.OPEN).count();
        long ownedOpen = projects.values().stream()
                .filter(p -> p.status == Status.OPEN && p.owner.id().equals(planner.id())).count();
        if (open >= MAX_OPEN) throw new IllegalArgumentException("The board is full. Finish some projects first.");
        if (ownedOpen >= MAX_PER_PLAYER) throw new IllegalArgumentException("You already have three open projects. Finish one first.");
        if (projects.size() >= MAX_HISTORY) throw new IllegalArgumentException("The project archive is full. Contact an operator.");
        cooldown(lastProposal, planner.id(), now, 60_000, "proposing another project");
        // Post-increment: on a new board the first project gets id 1 and nextId becomes 2.
        Project project = new Project(nextId++, name, planner, now);
        projects.put(project.id, project);
        return project;
    }
    /**
     * putIfAbsent checks for and records the vote in one step.
     */
    public Project vote(int id, Actor voter) {
        Project project = open(id);
        if (project.votes.putIfAbsent(voter.id(), voter) != null) {
            throw new IllegalArgumentException("You already voted for this project. Use /communityprojects unvote " + id + ".");
        }
        return project;
    }

    /**
     * The description is validated before propose, so a bad description fails before a project
     * exists and before the proposal cooldown is stamped.
     */
    public Project proposeDetailed(Actor planner, String title, String description, long now) {
        String plan = text(description, 400, "Description");
        Project project = propose(planner, title, now);
        project.description = plan;
        return project;
    }
    public Project unvote(int id, Actor voter) {
        Project project = open(id);
        if (project.votes.remove(voter.id()) == null) throw new IllegalArgumentException("You have not voted for this project.");
        return project;
    }
    /**
     * Building the Volunteer first validates and strips the role. Repeating the same role fails
     * before the cooldown, while a new role replaces the old one once the 15 second cooldown
     * allows it.
     */
    public Project volunteer(int id, Actor actor, String role, long now) {
        Project project = open(id);
        Volunteer volunteer = new Volunteer(actor, role);
        Volunteer existing = project.volunteers.get(actor.id());
        if (existing != null && existing.role().equals(volunteer.role())) {
            throw new IllegalArgumentException("You already volunteered for that role.");
        }
        cooldown(lastVolunteer, actor.id(), now, 15_000, "volunteering again");
        project.volunteers.put(actor.id(), volunteer);
        return project;
    }
    public Project leave(int id, Actor actor) {
        Project project = open(id);
        if (project.volunteers.remove(actor.id()) == null) throw new IllegalArgumentException("You are not volunteering for this project.");
        return project;
    }
    /**
     * Only the owner or an operator may do this; the new text fully replaces the old description.
     */
    public Project describe(int id, Actor actor, boolean operator, String description) {
        Project project = open(id);
        manage(project, actor, operator);
        project.description = text(description, 400, "Description");
        return project;
    }
    /**
     * The request is built before cooldown, so an invalid message fails without starting the 30
     * second wait. With 10 stored requests, an 11th is added and the oldest is dropped, leaving
     * 10.
     */
    public Project askForHelp(int id, Actor asker, String help, long now) {
        Project project = open(id);
        HelpRequest request = new HelpRequest(asker, help, now);
        cooldown(lastHelp, asker.id(), now, 30_000, "asking for help again");
        project.requests.add(request);
        if (project.requests.size() > MAX_REQUESTS) project.requests.removeFirst();
        return project;
    }
    /**
     * OPEN is rejected before the lookup. A null ending gets past that check and then fails at
     * requireNonNull with NullPointerException.
     */
    public Project finish(int id, Actor actor, boolean operator, Status ending) {
        if (ending == Status.OPEN) throw new IllegalArgumentException("Choose completed or cancelled.");
        Project project = open(id);
        manage(project, actor, operator);
        project.status = Objects.requireNonNull(ending);
        return project;
    }

    /**
     * Uses get rather than open, so an OPEN or COMPLETED project can be moved to CANCELLED; only
     * an already CANCELLED one is refused.
     */
    public Project archive(int id, Actor actor, boolean operator) {
        Project project = get(id);
        manage(project, actor, operator);
        if (project.status == Status.CANCELLED) throw new IllegalArgumentException("That project is already archived.");
        project.status = Status.CANCELLED;
        return project;
    }

    private Project open(int id) {
        Project project = get(id);
        if (project.status != Status.OPEN) throw new IllegalArgumentException("That project is already closed.");
        return project;
    }
    /**
     * The operator flag comes from the caller; without it the actor's UUID must match the owner's.
     */
    private static void manage(Project project, Actor actor, boolean operator) {
        if (!operator && !project.owner.id().equals(actor.id()))
            throw new IllegalArgumentException("Only the project creator or an operator can do that.");
    }
    /**
     * The time is recorded only when the call passes. Example: a 60000 ms cooldown, previous 1000
     * and now 20500 leave 40500 ms, and (40500 + 999) / 1000 gives a wait of 41 seconds. If now is
     * before the stored time, the elapsed time is negative and the wait is longer than the full
     * cooldown.
     */
    private static void cooldown(Map<UUID, Long> times, UUID player, long now, long milliseconds, String action) {
        Long previous = times.get(player);
        if (previous != null && now - previous < milliseconds) {
            // Remaining time rounded up to whole seconds
            long wait = Math.max(1, (milliseconds - (now - previous) + 999) / 1000);
            throw new IllegalArgumentException("Wait " + wait + " seconds before " + action + ".");
        }
        times.put(player, now);
    }
    /**
     * Any ISO control character fails, even a trailing newline that strip would have removed. The
     * stripped text must then be 1 to max UTF-16 chars, so "  Farm  " becomes "Farm".
     */
    private static String text(String value, int max, String name) {
        if (value == null) throw new IllegalArgumentException(name + " is missing.");
        if (value.codePoints().anyMatch(Character::isISOControl)) {
            throw new IllegalArgumentException(name + " must be one line of text.");
        }
        String clean = value.strip();
        if (clean.isEmpty() || clean.length() > max)
            throw new IllegalArgumentException(name + " must contain 1 to " + max + " characters.");
        return clean;
    }

    /**
     * Cooldown maps are left out, so a restored board has no pending waits.
     */
    public Snapshot snapshot() {
        return new Snapshot(SCHEMA, nextId, projects.values().stream().map(Project::snapshot).toList());
    }

    /**
     * Each saved id must be unique and lie in 1 to nextId - 1; with nextId 5, only ids 1 to 4 are
     * valid. Titles and descriptions are checked again, and duplicate votes or volunteers, too
     * many requests and null requests are rejected.
     */
    public static CommunityBoard restore(Snapshot snapshot) {
        Objects.requireNonNull(snapshot, "Missing saved project board");
        if (snapshot.schema() != SCHEMA) throw new IllegalArgumentException("Unsupported project data version.");
        CommunityBoard board = new CommunityBoard();
        if (snapshot.projects().size() > MAX_HISTORY) throw new IllegalArgumentException("Project archive is too large.");
        for (ProjectSnapshot saved : snapshot.projects()) {
            if (saved.id() < 1 || saved.id() >= snapshot.nextId() || board.projects.containsKey(saved.id()))
                throw new IllegalArgumentException("Invalid saved project ID.");
            Project project = new Project(saved.id(), saved.title(), saved.owner(), saved.createdAt());
            // An empty saved description stays empty, because text would reject it.
            project.description = saved.description().isEmpty() ? "" : text(saved.description(), 400, "Description");
            project.status = Objects.requireNonNull(saved.status());
            for (Actor voter : saved.votes())
                if (project.votes.putIfAbsent(voter.id(), voter) != null)
                    throw new IllegalArgumentException("Duplicate saved vote.");
            for (Volunteer volunteer : saved.volunteers())
                if (project.volunteers.putIfAbsent(volunteer.actor().id(), volunteer) != null)
                    throw new IllegalArgumentException("Duplicate saved volunteer.");
            if (saved.requests().size() > MAX_REQUESTS)
                throw new IllegalArgumentException("Too many saved help requests.");
            saved.requests().forEach(request -> project.requests.add(Objects.requireNonNull(request)));
            board.projects.put(project.id, project);
        }
        // Any saved project already forces nextId above 1, so this check only matters for a
        // snapshot with no projects.
        if (snapshot.nextId() < 1) throw new IllegalArgumentException("Invalid next project ID.");
        board.nextId = snapshot.nextId();
        return board;
    }
}
