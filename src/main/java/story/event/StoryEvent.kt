package story.event

/** Posted on EventBus to close the open story screens. */
class StoryEvent
