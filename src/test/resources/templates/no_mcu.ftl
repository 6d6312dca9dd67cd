ProjectManager.ProjectName=${projectName}
