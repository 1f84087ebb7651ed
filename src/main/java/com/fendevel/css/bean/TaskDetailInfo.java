/*
 * Models the detail of one task as a nested tree: TaskDetailInfo pairs an errcode with a
 * MsgEntity, MsgEntity wraps one TaskEntity, and TaskEntity holds the task's flags, ids and times
 * together with one MainTaskEntity and lists of FilesEntity, ReplyFilesEntity, UsersEntity,
 * ChildTasksEntity and TemplatesEntity, each TemplatesEntity listing MimesEntity records in turn.
 * Readers walk getMsg().getTask() and then the list getters, and since every reference field is
 * null until set, each hop needs a null check. The nested classes implement no serialization
 * interface.
 */
package com.fendevel.css.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Only this outer class implements Parcelable; the state it owns is just msg and errcode.
 */
public class TaskDetailInfo implements Parcelable {

	private MsgEntity msg;
	/**
	 * A primitive, so it reads 0 both when set to 0 and when never set; nothing here tells the two
	 * apart.
	 */
	private int errcode;

	public void setMsg(MsgEntity msg) {
		this.msg = msg;
	}

	public void setErrcode(int errcode) {
		this.errcode = errcode;
	}

	public MsgEntity getMsg() {
		return msg;
	}

	public int getErrcode() {
		return errcode;
	}

	/**
	 * Wraps exactly one TaskEntity and nothing else, serving as the middle link of
	 * getMsg().getTask(); a null task here ends the path.
	 */
	public static class MsgEntity {

		private TaskEntity task;

		public void setTask(TaskEntity task) {
			this.task = task;
		}

		public TaskEntity getTask() {
			return task;
		}

		/**
		 * Gathers one task's detail: int flags such as has_subtask, is_finish, is_subtask and
		 * is_recheck, several ids, times, a single mainTask and five lists. The flags are ints
		 * rather than booleans, so any value set is kept as is and code reading them must decide
		 * which values count as set.
		 */
		public static class TaskEntity {
			/**
			 * has_subtask is its own field, set separately, so it is not derived from whether
			 * childTasks is empty or null.
			 */
			private int has_subtask;
			private int is_finish;
			private MainTaskEntity mainTask;
			private int is_subtask;
			private int required_doc_status;
			private int project_task_id;
			private int is_recheck;
			/**
			 * Public with no getter or setter, unlike every other TaskEntity field, so callers
			 * read and write it directly.
			 */
			public int constructor_visible;
			private int task_code_attr_id;
			private String real_finish_time;
			private String result;
			private String task_name;
			/**
			 * An int, while real_finish_time, assign_time and confirmed_time are Strings, so
			 * comparing it with those fields needs a conversion first.
			 */
			private int expected_end_time;
			private int is_task;
			/**
			 * The five lists are stored and returned as the very references passed in, with no
			 * copy and no empty default, so an unset list reads null and a caller's later change
			 * to a list shows through here.
			 */
			private List<FilesEntity> files;
			private List<ReplyFilesEntity> replyFiles;
			private List<UsersEntity> users;
			private List<ChildTasksEntity> childTasks;
			private List<TemplatesEntity> templates;
			private String assign_time;
			private String confirmed_time;

			public String getAssign_time() {
				return assign_time;
			}

			public void setAssign_time(String assign_time) {
				this.assign_time = assign_time;
			}

			public String getConfirmed_time() {
				return confirmed_time;
			}

			public void setConfirmed_time(String confirmed_time) {
				this.confirmed_time = confirmed_time;
			}

			/**
			 * All accessors below only assign or return a field; none checks, converts or copies
			 * its value.
			 */
			public void setResult(String result) {
				this.result = result;
			}

			public void setHas_subtask(int has_subtask) {
				this.has_subtask = has_subtask;
			}

			public void setIs_finish(int is_finish) {
				this.is_finish = is_finish;
			}

			public void setMainTask(MainTaskEntity mainTask) {
				this.mainTask = mainTask;
			}

			public void setIs_subtask(int is_subtask) {
				this.is_subtask = is_subtask;
			}

			public void setRequired_doc_status(int required_doc_status) {
				this.required_doc_status = required_doc_status;
			}

			public void setProject_task_id(int project_task_id) {
				this.project_task_id = project_task_id;
			}

			public void setIs_recheck(int is_recheck) {
				this.is_recheck = is_recheck;
			}

			public void setTask_code_attr_id(int task_code_attr_id) {
				this.task_code_attr_id = task_code_attr_id;
			}

			public void setReal_finish_time(String real_finish_time) {
				this.real_finish_time = real_finish_time;
			}

			public void setTask_name(String task_name) {
				this.task_name = task_name;
			}

			public void setExpected_end_time(int expected_end_time) {
				this.expected_end_time = expected_end_time;
			}

			public void setIs_task(int is_task) {
				this.is_task = is_task;
			}

			public void setFiles(List<FilesEntity> files) {
				this.files = files;
			}

			public void setReplyFiles(List<ReplyFilesEntity> replyFiles) {
				this.replyFiles = replyFiles;
			}

			public void setUsers(List<UsersEntity> users) {
				this.users = users;
			}

			public void setChildTasks(List<ChildTasksEntity> childTasks) {
				this.childTasks = childTasks;
			}

			public void setTemplates(List<TemplatesEntity> templates) {
				this.templates = templates;
			}

			public String getResult() {
				return result;
			}

			public int getHas_subtask() {
				return has_subtask;
			}

			public int getIs_finish() {
				return is_finish;
			}

			public MainTaskEntity getMainTask() {
				return mainTask;
			}

			public int getIs_subtask() {
				return is_subtask;
			}

			public int getRequired_doc_status() {
				return required_doc_status;
			}

			public int getProject_task_id() {
				return project_task_id;
			}

			public int getIs_recheck() {
				return is_recheck;
			}

			public int getTask_code_attr_id() {
				return task_code_attr_id;
			}

			public String getReal_finish_time() {
				return real_finish_time;
			}

			public String getTask_name() {
				return task_name;
			}

			public int getExpected_end_time() {
				return expected_end_time;
			}

			public int getIs_task() {
				return is_task;
			}

			public List<FilesEntity> getFiles() {
				return files;
			}

			public List<ReplyFilesEntity> getReplyFiles() {
				return replyFiles;
			}

			public List<UsersEntity> getUsers() {
				return users;
			}

			public List<ChildTasksEntity> getChildTasks() {
				return childTasks;
			}

			public List<TemplatesEntity> getTemplates() {
				return templates;
			}

			/**
			 * Describes the task referenced by mainTask: ids for the user task, project task and
			 * project, user_id, name and user_pic, two int times, and is_finish beside
			 * task_finish, which nothing here ties together.
			 */
			public static class MainTaskEntity {

				private int is_finish;
				private int user_task_id;
				private int project_task_id;
				/**
				 * insert_time and expected_end_time are ints, so a value needing more than 32 bits
				 * cannot be held.
				 */
				private int insert_time;
				private String code_tree_id;
				/**
				 * Typed Object, so it holds whatever value was stored, whether a String, a number
				 * or null, and a reader must check its runtime type before casting.
				 */
				private Object section_id;
				private int type;
				private String name;
				private int project_id;
				private int user_id;
				private int expected_end_time;
				private String user_pic;
				private int task_finish;

				public void setIs_finish(int is_finish) {
					this.is_finish = is_finish;
				}

				public void setUser_task_id(int user_task_id) {
					this.user_task_id = user_task_id;
				}

				public void setProject_task_id(int project_task_id) {
					this.project_task_id = project_task_id;
				}

				public void setInsert_time(int insert_time) {
					this.insert_time = insert_time;
				}

				public void setCode_tree_id(String code_tree_id) {
					this.code_tree_id = code_tree_id;
				}

				public void setSection_id(Object section_id) {
					this.section_id = section_id;
				}

				public void setType(int type) {
					this.type = type;
				}

				public void setName(String name) {
					this.name = name;
				}

				public void setProject_id(int project_id) {
					this.project_id = project_id;
				}

				public void setUser_id(int user_id) {
					this.user_id = user_id;
				}

				public void setExpected_end_time(int expected_end_time) {
					this.expected_end_time = expected_end_time;
				}

				public void setUser_pic(String user_pic) {
					this.user_pic = user_pic;
				}

				public void setTask_finish(int task_finish) {
					this.task_finish = task_finish;
				}

				public int getIs_finish() {
					return is_finish;
				}

				public int getUser_task_id() {
					return user_task_id;
				}

				public int getProject_task_id() {
					return project_task_id;
				}

				public int getInsert_time() {
					return insert_time;
				}

				public String getCode_tree_id() {
					return code_tree_id;
				}

				public Object getSection_id() {
					return section_id;
				}

				public int getType() {
					return type;
				}

				public String getName() {
					return name;
				}

				public int getProject_id() {
					return project_id;
				}

				public int getUser_id() {
					return user_id;
				}

				public int getExpected_end_time() {
					return expected_end_time;
				}

				public String getUser_pic() {
					return user_pic;
				}

				public int getTask_finish() {
					return task_finish;
				}
			}

			/**
			 * One entry of files: a mime String, an int type, its task_mime_id, and template_id
			 * typed Object, unlike the int template_id of TemplatesEntity and MimesEntity.
			 */
			public static class FilesEntity {

				private Object template_id;
				private String mime;
				private int type;
				private int task_mime_id;

				public void setTemplate_id(Object template_id) {
					this.template_id = template_id;
				}

				public void setMime(String mime) {
					this.mime = mime;
				}

				public void setType(int type) {
					this.type = type;
				}

				public void setTask_mime_id(int task_mime_id) {
					this.task_mime_id = task_mime_id;
				}

				public Object getTemplate_id() {
					return template_id;
				}

				public String getMime() {
					return mime;
				}

				public int getType() {
					return type;
				}

				public int getTask_mime_id() {
					return task_mime_id;
				}
			}

			/**
			 * One entry of replyFiles; it shares mime and type with FilesEntity but has no
			 * template_id and carries task_reply_mime_id in place of task_mime_id.
			 */
			public static class ReplyFilesEntity {

				private String mime;
				private int type;
				private int task_reply_mime_id;

				public void setMime(String mime) {
					this.mime = mime;
				}

				public void setType(int type) {
					this.type = type;
				}

				public void setTask_reply_mime_id(int task_reply_mime_id) {
					this.task_reply_mime_id = task_reply_mime_id;
				}

				public String getMime() {
					return mime;
				}

				public int getType() {
					return type;
				}

				public int getTask_reply_mime_id() {
					return task_reply_mime_id;
				}
			}

			/**
			 * One entry of users: is_start as an int flag, name, user_pic and user_id, a type
			 * code, and user_task_id, a name also used in MainTaskEntity and ChildTasksEntity.
			 */
			public static class UsersEntity {

				private int is_start;
				private String name;
				private int user_task_id;
				private int user_id;
				private int type;
				private String user_pic;

				public void setIs_start(int is_start) {
					this.is_start = is_start;
				}

				public void setName(String name) {
					this.name = name;
				}

				public void setUser_task_id(int user_task_id) {
					this.user_task_id = user_task_id;
				}

				public void setUser_id(int user_id) {
					this.user_id = user_id;
				}

				public void setType(int type) {
					this.type = type;
				}

				public void setUser_pic(String user_pic) {
					this.user_pic = user_pic;
				}

				public int getIs_start() {
					return is_start;
				}

				public String getName() {
					return name;
				}

				public int getUser_task_id() {
					return user_task_id;
				}

				public int getUser_id() {
					return user_id;
				}

				public int getType() {
					return type;
				}

				public String getUser_pic() {
					return user_pic;
				}
			}

			/**
			 * One entry of childTasks, with the fields of MainTaskEntity minus insert_time,
			 * code_tree_id, section_id and project_id; its nine fields match
			 * TaskResultDetailsInfoChildTasks in name and type.
			 */
			public static class ChildTasksEntity {

				private int is_finish;
				private String name;
				private int user_task_id;
				private int project_task_id;
				private int user_id;
				private int type;
				private int expected_end_time;
				private String user_pic;
				private int task_finish;

				public void setIs_finish(int is_finish) {
					this.is_finish = is_finish;
				}

				public void setName(String name) {
					this.name = name;
				}

				public void setUser_task_id(int user_task_id) {
					this.user_task_id = user_task_id;
				}

				public void setProject_task_id(int project_task_id) {
					this.project_task_id = project_task_id;
				}

				public void setUser_id(int user_id) {
					this.user_id = user_id;
				}

				public void setType(int type) {
					this.type = type;
				}

				public void setExpected_end_time(int expected_end_time) {
					this.expected_end_time = expected_end_time;
				}

				public void setUser_pic(String user_pic) {
					this.user_pic = user_pic;
				}

				public void setTask_finish(int task_finish) {
					this.task_finish = task_finish;
				}

				public int getIs_finish() {
					return is_finish;
				}

				public String getName() {
					return name;
				}

				public int getUser_task_id() {
					return user_task_id;
				}

				public int getProject_task_id() {
					return project_task_id;
				}

				public int getUser_id() {
					return user_id;
				}

				public int getType() {
					return type;
				}

				public int getExpected_end_time() {
					return expected_end_time;
				}

				public String getUser_pic() {
					return user_pic;
				}

				public int getTask_finish() {
					return task_finish;
				}
			}

			/**
			 * One entry of templates: a file String, a name, an int template_id and its own list
			 * of MimesEntity, which like the task's lists reads null until set.
			 */
			public static class TemplatesEntity {

				private String file;
				private String name;
				private int template_id;
				private List<MimesEntity> mimes;

				public void setFile(String file) {
					this.file = file;
				}

				public void setName(String name) {
					this.name = name;
				}

				public void setTemplate_id(int template_id) {
					this.template_id = template_id;
				}

				public void setMimes(List<MimesEntity> mimes) {
					this.mimes = mimes;
				}

				public String getFile() {
					return file;
				}

				public String getName() {
					return name;
				}

				public int getTemplate_id() {
					return template_id;
				}

				public List<MimesEntity> getMimes() {
					return mimes;
				}

				/**
				 * One entry of a template's mimes: the fields of FilesEntity plus project_task_id,
				 * with template_id as an int, matching TaskResultDetailsInfoMimes in name and
				 * type. Its template_id is stored separately and nothing here checks it against
				 * the owning template.
				 */
				public static class MimesEntity {

					private int project_task_id;
					private int template_id;
					private String mime;
					private int type;
					private int task_mime_id;

					public void setProject_task_id(int project_task_id) {
						this.project_task_id = project_task_id;
					}

					public void setTemplate_id(int template_id) {
						this.template_id = template_id;
					}

					public void setMime(String mime) {
						this.mime = mime;
					}

					public void setType(int type) {
						this.type = type;
					}

					public void setTask_mime_id(int task_mime_id) {
						this.task_mime_id = task_mime_id;
					}

					public int getProject_task_id() {
						return project_task_id;
					}

					public int getTemplate_id() {
						return template_id;
					}

					public String getMime() {
						return mime;
					}

					public int getType() {
						return type;
					}

					public int getTask_mime_id() {
						return task_mime_id;
					}
				}
			}
		}
	}

	/**
	 * Returns 0, the Parcelable value stating that the parcelled form holds no special objects
	 * such as file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
	}
}
